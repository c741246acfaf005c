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

    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeLong(id)
        p0.writeString(name)
        p0.writeString(phone)
        p0.writeInt(money_sum)
        p0.writeInt(status_id)
        p0.writeString(token)
        p0.writeString(device_token)
        p0.writeString(device_type)
        p0.writeString(created_at)
        p0.writeString(updated_at)
        p0.writeInt(restore_pass_code)
    }

    class Creator : Parcelable.Creator<FullUser> {


        override fun createFromParcel(p0: Parcel): FullUser {
            // Arguments are positional and read in the order writeToParcel wrote them. The three
            // non-null strings use !!, so a null there throws. The other four strings stay
            // nullable.
            return FullUser(
                p0.readLong(),
                p0.readString()!!,
                p0.readString()!!,
                p0.readInt(),
                p0.readInt(),
                p0.readString()!!,
                p0.readString(),
                p0.readString(),
                p0.readString(),
                p0.readString(),
                p0.readInt()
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
