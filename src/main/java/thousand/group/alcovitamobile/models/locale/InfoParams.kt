/*
 * Flattens two Int resource values and a content string into an Android Parcel and rebuilds an
 * equal object from one.
 */
package thousand.group.alcovitamobile.models.locale

import android.os.Parcel
import android.os.Parcelable

data class InfoParams(
    var iconRes: Int,
    var nameRes: Int,
    var content: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(iconRes)
            writeInt(nameRes)
            writeString(content)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<InfoParams> = object : Parcelable.Creator<InfoParams> {

            override fun createFromParcel(parcel: Parcel): InfoParams {
                // Reads in the order writeToParcel wrote (iconRes, nameRes, content). Reordering
                // either side silently swaps the two Ints, and the !! throws if the string comes
                // back null.
                return InfoParams(parcel.readInt(), parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<InfoParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
