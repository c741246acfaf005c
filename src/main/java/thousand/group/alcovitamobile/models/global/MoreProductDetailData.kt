/*
 * Holds a name, value and dev_name string triple as a Parcelable, written and read back in that
 * order through CREATOR.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class MoreProductDetailData(
    var name: String,
    var value: String,
    var dev_name: String
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(dev_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoreProductDetailData> {
        override fun createFromParcel(parcel: Parcel): MoreProductDetailData {
            return MoreProductDetailData(parcel)
        }

        override fun newArray(size: Int): Array<MoreProductDetailData?> {
            return arrayOfNulls(size)
        }
    }
}
