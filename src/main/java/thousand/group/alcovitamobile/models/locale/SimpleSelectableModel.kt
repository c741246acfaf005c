/*
 * Sends a name and a selection flag through an Android Parcel and rebuilds the entry from it.
 */
package thousand.group.alcovitamobile.models.locale

import android.os.Parcel
import android.os.Parcelable

data class SimpleSelectableModel(
    var name: String,
    var isSelected: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(name)
            // The Boolean goes in as an Int: true becomes 1 and false becomes 0.
            writeInt(if (isSelected) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SimpleSelectableModel> =
            object : Parcelable.Creator<SimpleSelectableModel> {

                override fun createFromParcel(parcel: Parcel): SimpleSelectableModel {
                    // The name is read first to match the write order. Any non-zero Int reads as
                    // true, so 1 gives true and 0 gives false.
                    return SimpleSelectableModel(parcel.readString()!!, parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<SimpleSelectableModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
