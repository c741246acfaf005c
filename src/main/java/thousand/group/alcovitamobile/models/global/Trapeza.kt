/*
 * Links a category parameter to a product by id, together with the parameter's value for that
 * product. The record is parcelled in a fixed order of three longs followed by one string.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Trapeza(  val id : Long,
                     val category_param_id : Long,
                     val product_id : Long,
                     val value : String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeLong(id)
            writeLong(category_param_id)
            writeLong(product_id)
            writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Trapeza> {
        override fun createFromParcel(parcel: Parcel): Trapeza {
            return with(parcel){
                // Reads mirror writeToParcel: the ids come back in id, category_param_id,
                // product_id order. The !! on the final string throws if the parcel holds null at
                // that position.
                Trapeza(
                    readLong(),
                    readLong(),
                    readLong(),
                    readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<Trapeza?> {
            return arrayOfNulls(size)
        }
    }

}
