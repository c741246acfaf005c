/*
 * Carries an order from the history as a Parcelable, so it can be passed between Android
 * components. writeToParcel lays out the fields in one fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Nested User and Product values are
 * written and read inline by their own Parcelable code.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class HistoryOrder(
    var id: Long,
    var user: User?,
    var products: List<Product>,
    var total_price: String?,
    var amount: Long,
    var status: String?,
    var comment: String?,
    var created_at: String?,
    var delivery_price: Long?,
    var address: String?
) : Parcelable {
    /**
     * Each read must match writeToParcel field for field, because moving one read out of place
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        arrayListOf<Product>().apply { repeat(parcel.readInt()) { add(Product.CREATOR.createFromParcel(parcel)) } },
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The mutable user property is copied to a local so that the null check can smart-cast it.
        val user = this.user
        // nullable values are preceded by a presence flag
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(products.size)
        for (product in products) {
            product.writeToParcel(parcel, 0)
        }
        parcel.writeString(total_price)
        parcel.writeLong(amount)
        parcel.writeString(status)
        parcel.writeString(comment)
        parcel.writeString(created_at)
        val delivery_price = this.delivery_price
        if (delivery_price != null) {
            parcel.writeInt(1)
            parcel.writeLong(delivery_price)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryOrder> {
        override fun createFromParcel(parcel: Parcel): HistoryOrder {
            return HistoryOrder(parcel)
        }

        override fun newArray(size: Int): Array<HistoryOrder?> {
            return arrayOfNulls(size)
        }
    }
}
