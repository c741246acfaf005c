/*
 * Describes a selectable subcategory with an id, two names and a selection flag, serialized in a
 * fixed order. SubCategoriesSet embeds these records directly in its own parcel.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class SubCategory(
    val id: Int,
    val name: String,
    val rus_name: String,
    var isSelected: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeInt(id)
            writeString(name)
            writeString(rus_name)
            // The flag is stored as an int, 1 for true and 0 for false; createFromParcel treats
            // any nonzero value as true.
            writeInt(if(isSelected) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCategory> {
        override fun createFromParcel(parcel: Parcel): SubCategory {
            return with(parcel){
                // The !! on both string reads throws if the parcel holds null there, so the reads
                // must line up with the writes.
                SubCategory(
                    readInt(),
                    readString()!!,
                    readString()!!,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<SubCategory?> {
            return arrayOfNulls(size)
        }
    }

}
