/*
 * Makes a category entry Parcelable, holding names, a parent id, a selection state and a
 * background value. isSelected is written as 1 or 0, and on reading any nonzero int counts as
 * true.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Category(
		
	var id: Long,
	
	var name: String,
	
	var rus_name: String,
	
	var parent_id: Long,
	
	var isSelected: Boolean,
	
	var catBackground: Int = 0
	
) : Parcelable {
	/**
	 * Both strings are asserted with !!, so a Parcel holding null in either slot throws
	 * NullPointerException while reading.
	 */
	constructor(`in`: Parcel) : this(`in`.readLong(), `in`.readString()!!,`in`.readString()!!,
		`in`.readLong(),`in`.readInt() != 0,`in`.readInt()
		)
	override fun describeContents()  = 0
	
	override fun writeToParcel(to: Parcel, flags: Int) { to.apply {
		writeLong(id)
		writeString(name)
		writeString(rus_name)
		writeLong(parent_id)
		writeInt(if (isSelected)1 else 0)
		// catBackground has a default of 0 in the constructor but is always written, so a parceled
		// copy keeps its value.
		writeInt(catBackground)
	} }
		companion object {
			@JvmField  val CREATOR: Parcelable.Creator<Category> = object  : Parcelable.Creator<Category> {
			override fun createFromParcel(source: Parcel): Category {return Category(source)	}
			override fun newArray(size: Int): Array<Category?> { return arrayOfNulls(size) }
		}
		
	}
}
