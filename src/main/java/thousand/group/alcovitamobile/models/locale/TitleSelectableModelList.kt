/*
 * Parcels a position, a title and a list of SimpleSelectableModel entries together, writing the
 * list as a count followed by each entry's fields inline.
 */
package thousand.group.alcovitamobile.models.locale

import android.os.Parcel
import android.os.Parcelable

data class TitleSelectableModelList(
    var pos: Int,
    var title: String,
    var modelsList: List<SimpleSelectableModel>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(pos)
            writeString(title)
            // The count prefix tells the reader how many entries follow. An empty list writes 0
            // and reads back as an empty list.
            writeInt(modelsList.size)
            modelsList.forEach {
                it.writeToParcel(this, 0)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TitleSelectableModelList> =
            object : Parcelable.Creator<TitleSelectableModelList> {

                override fun createFromParcel(parcel: Parcel): TitleSelectableModelList {
                    val pos = parcel.readInt()
                    val tilte = parcel.readString()!!
                    val listSize = parcel.readInt()
                    val modelsList = ArrayList<SimpleSelectableModel>(listSize)
                    for (i in 0 until listSize) {
                        // Entries carry no type marker, so each one is rebuilt with
                        // SimpleSelectableModel.CREATOR. With a size of 2, this reads name, flag,
                        // name, flag.
                        modelsList.add(SimpleSelectableModel.CREATOR.createFromParcel(parcel))
                    }
                    return TitleSelectableModelList(pos, tilte, modelsList)
                }

                override fun newArray(size: Int): Array<TitleSelectableModelList?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
