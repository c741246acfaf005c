/*
 * Holds one slider entry (ids, an optional image and optional content text) and lets Android pass
 * it between components as a Parcel. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Slider(var id: Long,
                  var cat_id: Long,
                  var image: String?,
                  var content: String?,
                  var web_view_id:Long
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeLong(cat_id)
            writeString(image)
            writeString(content)
            writeLong(web_view_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Slider> {
        override fun createFromParcel(parcel: Parcel): Slider {
            return with(parcel){
                // Values come back in write order: three longs interleaved with two nullable
                // strings. Swapping any two reads would shift every later value.
                Slider(
                    readLong(),
                    readLong(),
                    readString(),
                    readString(),
                    readLong())
            }
        }

        override fun newArray(size: Int): Array<Slider?> {
            return arrayOfNulls(size)
        }
    }
}
