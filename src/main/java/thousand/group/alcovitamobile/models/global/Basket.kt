/*
 * Lets a basket with an id, optional total price, amount and product list move between Android
 * components by writing it to a Parcel and reading it back. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them. Each nullable field is preceded by an
 * int flag: 1 means a value follows and 0 means null.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class Basket(

		var id: Long,

		var total_price: Int?,

		var amount: Int?,

		var products: List<Product>?

):Parcelable{
	constructor(`in`:Parcel): this(  id = `in`.readLong(),
		total_price = if (`in`.readInt() != 0) `in`.readInt() else null,
		amount = if(`in`.readInt() !=0) `in`.readInt() else null,
		products = if (`in`.readInt() !=0) ArrayList<Product>().apply {
			var size = `in`.readInt()
			// Reads exactly the number of products given by the count. For example, flag 1 and
			// size 2 means two products are built from the Parcel that follows.
			while (size !=0){add(Product.CREATOR.createFromParcel(`in`));size--}
		} else null)
	
	override fun describeContents(): Int { return 0 }
	override fun writeToParcel(to: Parcel,flags:Int) { to.apply {
		writeLong(id)
		
		total_price?.let {
			writeInt(1)
			writeInt(it)
		} ?: writeInt(0)
		
		amount?.let {
			writeInt(1)
			writeInt(it)
		}?:writeInt(0)
		
		// Writes 1, then the count, then each product. A null list writes only 0, and an empty
		// list writes 1 then 0.
		products?.let {
			writeInt(1)
			writeInt(it.size)
			it.forEach { product -> product.writeToParcel(to,0) }
		}?:writeInt(0)
	} }
	
	companion object {
		@JvmField val CREATOR: Parcelable.Creator<Basket> = object : Parcelable.Creator<Basket> {
			override fun createFromParcel(source: Parcel): Basket {return Basket(source)	}
			override fun newArray(size: Int): Array<Basket?>{return arrayOfNulls(size)   }
		}
	}
	
}
