/*
 * Carries a product's detail fields, including nested category and extra-detail records, between
 * Android components as a Parcelable. writeToParcel flattens the fields into a Parcel in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Nullable star and category are each preceded by a 0/1 presence flag, and more_data is preceded
 * by its item count.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class ProductDetailData(
    var id: Long,
    var name: String,
    var image: String?,
    var price: Int,
    private val price_without_sale: Int,
    var country_image: String?,
    var country_name: String?,
    var star: Float?,
    var sale: Int,
    var category: Category?,
    var isFavorite: Int,
    var inBasket: Int,
    var isRated: Int,
    var more_data: List<MoreProductDetailData>
) : Parcelable {

    fun getPrice_without_sale(): Int {
        return price_without_sale
    }

    /**
     * Reads must mirror writeToParcel field for field, because Parcel has no keys and a mismatch
     * shifts every later value; a null name fails at the !! when read back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        ArrayList<MoreProductDetailData>().apply {
            // The count written first sets how many inline records follow, so a count of 0 yields
            // an empty list.
            val size = parcel.readInt()
            for (i in 0 until size)
                add(MoreProductDetailData.CREATOR.createFromParcel(parcel))
        }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeInt(price)
        parcel.writeInt(price_without_sale)
        parcel.writeString(country_image)
        parcel.writeString(country_name)
        // For example, a star of 4.5 writes 1 then 4.5, while a null star writes only 0.
        parcel.writeInt(if (star == null) 0 else 1)
        if (star != null)
            parcel.writeFloat(star!!)
        parcel.writeInt(sale)
        parcel.writeInt(if (category == null) 0 else 1)
        if (category != null)
            // Category's fields go inline, so Category.CREATOR must consume exactly what this
            // writes.
            category?.writeToParcel(parcel, 0)
        parcel.writeInt(isFavorite)
        parcel.writeInt(inBasket)
        parcel.writeInt(isRated)
        parcel.writeInt(more_data.size)
        more_data.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProductDetailData> {
        override fun createFromParcel(parcel: Parcel): ProductDetailData {
            return ProductDetailData(parcel)
        }

        override fun newArray(size: Int): Array<ProductDetailData?> {
            return arrayOfNulls(size)
        }
    }
}
