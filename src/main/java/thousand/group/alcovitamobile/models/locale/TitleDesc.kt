/*
 * Writes a title and a description to an Android Parcel and reads them back into a new TitleDesc.
 */
package thousand.group.alcovitamobile.models.locale

import android.os.Parcel
import android.os.Parcelable

data class TitleDesc(
    var title: String,
    var desc: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(title)
            writeString(desc)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TitleDesc> = object : Parcelable.Creator<TitleDesc> {

            override fun createFromParcel(parcel: Parcel): TitleDesc {
                // Kotlin evaluates arguments left to right, so the first string read becomes
                // title, which matches the write order. Each !! throws if its string is null.
                return TitleDesc(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TitleDesc?> {
                return arrayOfNulls(size)
            }
        }
    }
}
