/*
 * Carries one filter parameter, whose id, name and image may be null, across an Android Parcel.
 * Creator reads the fields in the order writeToParcel writes them.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class FilterCategoryParameter(val id: Long?, val name: String?, val image: String?, var isSelected: Boolean = false) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeLong cannot carry null, so an int flag (1 present, 0 absent) precedes the id, and
        // the reader skips readLong when the flag is 0.
        if(id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)

        }
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeInt(if (isSelected) 1 else 0)
    }


    class Creator : Parcelable.Creator<FilterCategoryParameter> {

        override fun createFromParcel(parcel: Parcel): FilterCategoryParameter {
            // Kotlin evaluates these arguments top to bottom, which matches the write order: flag,
            // optional id, name, image, selected.
            return FilterCategoryParameter(
                id = if (parcel.readInt() != 0) parcel.readLong() else null,
                name = parcel.readString(), image = parcel.readString(),
                isSelected = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FilterCategoryParameter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
