/*
 * Carries search and filter state (query text, category ids and list positions, a price range and
 * two lists) between Android components as a Parcelable. writeToParcel writes the fields in
 * constructor order and puts a 1 or 0 presence flag before each nullable Int and each list.
 * CREATOR.createFromParcel reads them back in exactly that order. Lists are stored as flag, size,
 * then each element, and are rebuilt through that element type's CREATOR. The writer and reader
 * agree only on order, so a field added, removed or reordered on one side must be mirrored on the
 * other, or every later read is misaligned.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class SearchFilterParams(var searchText : String? = null,
                              var catID: Int? = null,
                              var initialCatsId: Int? = null,
                              var initialCatsPosition: Int? = null,
                              var initialSubCatsId: Int? = null,
                              var initialSubCatsPosition: Int? = null,
                              var initialSubCatsChildPosition: Int? = null,
                              var catPosition : Int? = null,
                              var minPrice : Int? = null,
                              var maxPrice : Int? = null,
                              var filterCategoryList: List<FilterCategory>? = null,
                              var subCatsSetList: List<SubCategoriesSet>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchFilterParams> = object : Parcelable.Creator<SearchFilterParams> {
            // Arguments are evaluated left to right, so each flag read runs before its value read.
            // A catID of 5 arrives as 1 then 5 and yields 5, while a null arrives as a lone 0 and
            // no value read happens.
            override fun createFromParcel(parcel: Parcel): SearchFilterParams =
                 SearchFilterParams(
                        parcel.readString(),
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,
                        if (parcel.readInt()!=0) parcel.readInt() else null,

                        if(parcel.readInt()!=0) {
                            // The size is read only when the flag is nonzero, so an empty list,
                            // written as 1 then 0, comes back as an empty list, not null.
                            val size = parcel.readInt()
                            val list = ArrayList<FilterCategory>(size)
                            for(i in 0 until size) {
                                // Each element reads its own values from the shared parcel, so
                                // this relies on FilterCategory's CREATOR reading exactly what its
                                // writeToParcel wrote.
                                list.add(FilterCategory.CREATOR.createFromParcel(parcel))
                            }
                            list
                        } else null,

                        if (parcel.readInt()!=0) {
                            val size = parcel.readInt()
                            val catsSetList = ArrayList<SubCategoriesSet>(size)
                            for(i in 0 until size) {
                                catsSetList.add(SubCategoriesSet.CREATOR.createFromParcel(parcel))
                            }
                            catsSetList
                        } else
                            null
                    )

            override fun newArray(size: Int): Array<SearchFilterParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * searchText needs no presence flag because writeString records a null itself and readString
     * returns it as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchText)
        if (catID!=null) {
            parcel.writeInt(1)
            parcel.writeInt(catID!!)
        } else {
            parcel.writeInt(0)
        }
        if (initialCatsId !=null) {
            parcel.writeInt(1)
            parcel.writeInt(initialCatsId!!)
        } else {
            parcel.writeInt(0)
        }
        if (initialCatsPosition !=null) {
            parcel.writeInt(1)
            parcel.writeInt(initialCatsPosition!!)
        } else {
            parcel.writeInt(0)
        }
        if (initialSubCatsId !=null) {
            parcel.writeInt(1)
            parcel.writeInt(initialSubCatsId!!)
        } else {
            parcel.writeInt(0)
        }
        if (initialSubCatsPosition !=null) {
            parcel.writeInt(1)
            parcel.writeInt(initialSubCatsPosition!!)
        } else {
            parcel.writeInt(0)
        }
        if (initialSubCatsChildPosition !=null) {
            parcel.writeInt(1)
            parcel.writeInt(initialSubCatsChildPosition!!)
        } else {
            parcel.writeInt(0)
        }
        if (catPosition !=null) {
            parcel.writeInt(1)
            parcel.writeInt(catPosition!!)
        } else {
            parcel.writeInt(0)
        }
        if (minPrice !=null) {
            parcel.writeInt(1)
            parcel.writeInt(minPrice!!)
        } else {
            parcel.writeInt(0)
        }
        if (maxPrice !=null) {
            parcel.writeInt(1)
            parcel.writeInt(maxPrice!!)
        } else {
            parcel.writeInt(0)
        }
        if (filterCategoryList !=null) {
            parcel.writeInt(1)
            // The size goes before the elements so the reader can presize its ArrayList and know
            // how many element reads to make.
            parcel.writeInt(filterCategoryList!!.size)

            filterCategoryList!!.forEach {
                it.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (subCatsSetList !=null) {
            parcel.writeInt(1)
            parcel.writeInt(subCatsSetList!!.size)
            subCatsSetList!!.forEach {
                it.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }
    }
}
