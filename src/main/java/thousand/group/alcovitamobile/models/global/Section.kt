/*
 * Bundles a category's display name, an optional id and its products into a Parcelable.
 * writeToParcel writes the name, a 1/0 flag with the id, then the product count and each product,
 * and CREATOR reads them back in the same order.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Section (var category_rus_name: String,
                    var cat_id: Int?,
                    var products: MutableList<Product>
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_rus_name)
        if (cat_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(cat_id!!)
        } else {
            parcel.writeInt(0)
        }

        // products is non-nullable, so only its size is written, with no presence flag, and the
        // reader expects exactly that.
        parcel.writeInt(products.size)
        products.forEach {
            it.writeToParcel(parcel,0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
            override fun createFromParcel(parcel: Parcel): Section {
                return Section(
                        parcel.readString(),
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        parcel.run {
                            // Reads the count that writeToParcel wrote, then one Product per
                            // iteration, so a count of 0 gives an empty list.
                            val size = parcel.readInt()
                            val list = ArrayList<Product>(size)
                            for(i in 0 until size) {
                                list.add(Product.CREATOR.createFromParcel(parcel))
                            }
                            list
                        }
                )
            }
            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }
}
