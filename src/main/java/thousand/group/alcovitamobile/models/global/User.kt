/*
 * Carries the signed-in user between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. The four nullable status fields are
 * written as a presence flag, followed by the value when one is present.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

/**
 * name is the only String field that is not nullable, which the constructor's readString()!!
 * relies on.
 */
data class User(
    val id: Long,
    val name: String,
    val phone: String?,
    val phone_country_code: String?,
    val token: String?,
    val image: String?,
    val qr_image: String?,
    val amount_of_purchased_products: Long,
    val status_id: Int?,
    val status_min: Int?,
    val status_current: Int?,
    val status_max: Int?,
    val is_admin: Int
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a nullable Int is preceded by a
     * presence flag.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readNullableInt(),
        parcel.readNullableInt(),
        parcel.readNullableInt(),
        parcel.readNullableInt(),
        parcel.readInt()
    )

    /**
     * 1 for shop staff (who scan customers' QR codes), 0 for customers.
     */
    fun isAdmin(): Int = is_admin

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(phone_country_code)
        parcel.writeString(token)
        parcel.writeString(image)
        parcel.writeString(qr_image)
        parcel.writeLong(amount_of_purchased_products)
        // Example: a status_id of 5 writes 1 and then 5; a null status_max writes only 0, which
        // readNullableInt turns back into null.
        listOf(status_id, status_min, status_current, status_max).forEach {
            parcel.writeInt(if (it != null) 1 else 0)
            if (it != null) parcel.writeInt(it)
        }
        parcel.writeInt(is_admin)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Reads the flag first; only a non-zero flag is followed by a value to read.
         */
        private fun Parcel.readNullableInt(): Int? = if (readInt() != 0) readInt() else null

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel): User = User(parcel)
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
