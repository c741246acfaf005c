/*
 * Groups a titled list of SubCategory items and flattens it into a Parcel as the title, then a
 * count, then each item inline. createFromParcel reads the count back and rebuilds exactly that
 * many items.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class SubCategoriesSet(
    var title: String,
    var subCategoriesList: MutableList<SubCategory>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(title)
            // The size goes before the items so the reader knows how many SubCategory records
            // follow in the same parcel.
            writeInt(subCategoriesList.size)
            subCategoriesList.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCategoriesSet> {
        override fun createFromParcel(parcel: Parcel): SubCategoriesSet {
            val title = parcel.readString()
            val size = parcel.readInt()
            val subCategoryList: MutableList<SubCategory> = mutableListOf()
            // Counting down from size to 1 simply runs the loop size times; a size of 0 yields an
            // empty list.
            for(i in size downTo 1){
                subCategoryList.add(SubCategory.createFromParcel(parcel))
            }
            return SubCategoriesSet(title!!, subCategoryList)
        }

        override fun newArray(size: Int): Array<SubCategoriesSet?> {
            return arrayOfNulls(size)
        }
    }
}
