/*
 * Describes a catalogue product as a Parcelable for passing between Android components, and
 * HistoryOrder nests a list of these. writeToParcel and the Parcel constructor share one field
 * order, writing strings directly and guarding nullable numbers with a presence flag, so both
 * sides must change together.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Product(
    val id: Long,
    val name: String,
    val image: String?,
    val price: Int,
    val price_without_sale: Int,
    val star: Float?,
    val country_image: String?,
    val sale: Int,
    var isFavorite: Int?,
    var inBasket: Int?,
    var type: String?,
    var count: Int = 0,
    var alc_percent: String?,
    var volume: String?,
    var total_price: Int?
) : Parcelable {
    /**
     * Reads run in declaration order, so the constructor's default for count is never used here
     * and count is always read from the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        parcel.readString(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeInt(price)
        parcel.writeInt(price_without_sale)
        // nullable values are preceded by a presence flag
        val star = this.star
        if (star != null) {
            parcel.writeInt(1)
            parcel.writeFloat(star)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(country_image)
        parcel.writeInt(sale)
        val isFavorite = this.isFavorite
        if (isFavorite != null) {
            parcel.writeInt(1)
            parcel.writeInt(isFavorite)
        } else {
            parcel.writeInt(0)
        }
        val inBasket = this.inBasket
        if (inBasket != null) {
            parcel.writeInt(1)
            parcel.writeInt(inBasket)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no flag, because writeString accepts null and readString returns it.
        parcel.writeString(type)
        parcel.writeInt(count)
        parcel.writeString(alc_percent)
        parcel.writeString(volume)
        // Unlike HistoryOrder's String total_price, this total_price is a nullable Int and so
        // takes a flag.
        val total_price = this.total_price
        if (total_price != null) {
            parcel.writeInt(1)
            parcel.writeInt(total_price)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
