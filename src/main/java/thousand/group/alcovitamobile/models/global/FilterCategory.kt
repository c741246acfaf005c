/*
 * Carries one filter category and its parameters across an Android Parcel. writeToParcel writes
 * the scalar fields, then a parameter count, then each parameter inline. Creator reads them back
 * in that same order and hands each parameter to FilterCategoryParameter.CREATOR, so both sides
 * must change together.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class FilterCategory(
    val id: Long, val name: String, var rus_name: String, val category: String, var isSelected: Boolean = false,
    val params: MutableList<FilterCategoryParameter>
) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(rus_name)
        parcel.writeString(category)
        // Stored as an int; the reader treats any non-zero value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        // The count comes before the entries so the reader loop knows how many to read; an empty
        // list writes 0.
        parcel.writeInt(params.size)
        params.forEach { it.writeToParcel(parcel, 0) }
    }

    class Creator : Parcelable.Creator<FilterCategory> {
        override fun createFromParcel(parcel: Parcel): FilterCategory {
            val id = parcel.readLong()
            // !! throws if a null string was read; writeToParcel stores non-null properties in
            // these slots.
            val name = parcel.readString()!!
            val rus_name = parcel.readString()!!
            val category = parcel.readString()!!
            val isSelected = parcel.readInt() != 0
            val numParams = parcel.readInt()
            val params = mutableListOf<FilterCategoryParameter>()
            for (i in 0 until numParams) {
                val param = FilterCategoryParameter.CREATOR.createFromParcel(parcel)
                params.add(param)
            }

            return FilterCategory(id = id, name = name, rus_name = rus_name, category = category, isSelected = isSelected, params = params)

        }

        override fun newArray(size: Int): Array<FilterCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
