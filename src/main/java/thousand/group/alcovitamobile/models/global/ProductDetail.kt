/*
 * ProductDetail holds one product's data and can be written into and rebuilt from an Android
 * Parcel, for example when passing it between components. writeToParcel writes the fields in
 * declaration order, and CREATOR.createFromParcel reads them back in exactly that order. Because
 * nothing in the stream is labelled, adding, removing or reordering a field means changing both
 * methods the same way.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class ProductDetail(
    val id: Long,
    val name: String,
    val image: String?,
    val price: Long,
    val country_name: String?,
    val region_name: Region?,
    val star: Float,
    val sale: Int,
    val category: Category?,
    var isFavorite: Int?,
    var inBasket: Int?,
    var type: String?,
    val color: String?,
    val grape_sort_id: String?,
    val trapeza_id: String?,
    val volume: String,
    val vivino: String?,
    val alc_percent: String,
    val detail_character: String?,
    val additional_character: String?,
    val region_id: String?,
    val trapezas: List<Trapeza>?
    ) : Parcelable {

    /**
     * Nullable strings go straight to writeString, which handles null itself. Nullable objects,
     * Ints and the list are instead written behind an Int flag: 1 means a value follows and 0
     * means nothing follows.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(image)
        dest.writeLong(price)
        dest.writeString(country_name)
        // Region is written with its own writeToParcel, so its bytes sit inline between
        // country_name and star.
        if (region_name != null) {
            dest.writeInt(1)
            region_name.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeFloat(star)
        dest.writeInt(sale)
        if (category != null) {
            dest.writeInt(1)
            category.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // The !! cannot fail here because the null check happens just before it. It is needed only
        // because isFavorite is a var, so Kotlin will not smart-cast it.
        if (isFavorite != null) {
            dest.writeInt(1)
            dest.writeInt(isFavorite!!)
        } else {
            dest.writeInt(0)
        }
        if (inBasket != null) {
            dest.writeInt(1)
            dest.writeInt(inBasket!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(type)
        dest.writeString(color)
        dest.writeString(grape_sort_id)
        dest.writeString(trapeza_id)
        dest.writeString(volume)
        dest.writeString(vivino)
        dest.writeString(alc_percent)
        dest.writeString(detail_character)
        dest.writeString(additional_character)
        dest.writeString(region_id)
        // The list is written as a flag, then the count, then each item. For two items the stream
        // holds 1, 2, then two Trapeza records; for null it holds only 0.
        if (trapezas != null) {
            dest.writeInt(1)
            dest.writeInt(trapezas.size)
            trapezas.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDetail> {
        override fun createFromParcel(source: Parcel): ProductDetail {
            // Each takeIf reads the presence flag inside its predicate, so the Int is consumed
            // whether or not a value follows. That keeps the read position in step with what
            // writeToParcel wrote. name, volume and alc_percent are read with !! and throw if the
            // stream holds null there.
            return ProductDetail(
                source.readLong(), // id
                source.readString()!!, // name
                source.readString(), // image
                source.readLong(), // price
                source.readString(), // country_name
                source.takeIf { it.readInt() != 0 }?.let { Region.CREATOR.createFromParcel(it) }, // region_name
                source.readFloat(), // star
                source.readInt(), // sale
                source.takeIf { it.readInt() != 0 }?.let { Category.CREATOR.createFromParcel(it) }, // category
                source.takeIf { it.readInt() != 0 }?.let { source.readInt() }, // isFavorite
                source.takeIf { it.readInt() != 0 }?.let { source.readInt() }, // inBasket
                source.readString(), // type
                source.readString(), // color
                source.readString(), // grape_sort_id
                source.readString(), // trapeza_id
                source.readString()!!, // volume
                source.readString(), // vivino
                source.readString()!!, // alc_percent
                source.readString(), // detail_character
                source.readString(), // additional_character
                source.readString(), // region_id
                source.takeIf { it.readInt() != 0 }?.let { parcel ->
                    val size = parcel.readInt()
                    // The size read just before this sets how many Trapeza records are read, one
                    // after another, from the same parcel.
                    MutableList(size) { Trapeza.CREATOR.createFromParcel(parcel) }
                } // trapezas
            )
        }

        /**
         * This gives Android an empty array of the requested length, filled with nulls, for it to
         * fill with ProductDetail objects.
         */
        override fun newArray(size: Int): Array<ProductDetail?> {
            return arrayOfNulls(size)
        }
    }
}
