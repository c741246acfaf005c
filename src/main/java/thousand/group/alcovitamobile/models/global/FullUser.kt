/*
 * Carries a user record, including its token and device fields, across an Android Parcel.
 * writeToParcel writes the eleven fields in constructor order, and Creator.createFromParcel passes
 * them back by position. The write sequence, the read sequence and the constructor's parameter
 * order must stay aligned.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class FullUser(
    var id: Long,
    var name: String,
    var phone: String,
    var money_sum: Int,
    var status_id: Int,
    var token: String,
    var device_token: String?,
    var device_type: String?,
    var created_at: String?,
    var updated_at: String?,
    var restore_pass_code: Int
) :
    android.os.Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeInt(money_sum)
        parcel.writeInt(status_id)
        parcel.writeString(token)
        // These four are nullable; writeString accepts null, and the matching readString calls
        // return it unchanged.
        parcel.writeString(device_token)
        parcel.writeString(device_type)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeInt(restore_pass_code)
    }

    class Creator : Parcelable.Creator<FullUser> {


        override fun createFromParcel(parcel: Parcel): FullUser {
            // Reads are positional. !! on name, phone and token throws if a null was written,
            // which writeToParcel cannot produce because those properties are non-null.
            return FullUser(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FullUser?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
