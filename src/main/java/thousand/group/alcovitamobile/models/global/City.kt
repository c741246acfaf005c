/*
 * Makes a city with an id and a name Parcelable, writing and reading the fields in that same
 * order.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class City(
	var id: Long,
	var name: String
) : Parcelable {
	/* constructor for parcelable */
	constructor(source: Parcel): this(
		id = source.readLong(),
		name = source.readString()!!
	)
	override fun describeContents() = 0
	/**
	 * The order here, id then name, must match the Parcel constructor. That constructor asserts
	 * name is non-null.
	 */
	override fun writeToParcel(to: Parcel, flags: Int) { to.apply {
		writeLong(id)
		writeString(name)
	}}
	
	companion object {
		@JvmField val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
			override fun createFromParcel(source: Parcel): City { return City(source) }
			override fun newArray(size: Int): Array<City?> { return arrayOfNulls(size) }
		}
	}
	
}
