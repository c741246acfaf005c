/*
 * Makes a fuller basket record Parcelable, adding a user, phone, delivery price and string totals.
 * Only the user and the product list get a 1/0 presence flag before their data. phone, total_price
 * and amount go through writeString and readString, which carry null themselves. The Parcel
 * constructor must mirror writeToParcel field by field.
 */
package thousand.group.alcovitamobile.models.global

import android.os.Parcel
import android.os.Parcelable

data class BasketFull(

	var id: Long,
	var user: FullUser?,
	var phone: String?,
	var total_price: String?,
	var amount: String?,
	var delivery_price: Int,
	var products: List<Product>?
):Parcelable{
	constructor(source:Parcel) : this(
		source.readLong(),
		if (source.readInt() != 0) FullUser.CREATOR.createFromParcel(source) else null,
		source.readString(),
		source.readString(),
		source.readString(),
		source.readInt(),
		if (source.readInt() != 0){
			ArrayList<Product>().apply {
				var size = source.readInt()
				// The product count follows the presence flag, and the loop builds that many
				// products from the same Parcel.
				while (size != 0) { add(Product.CREATOR.createFromParcel(source)); size--}
			}
		}else null
	)
	
	override fun describeContents(): Int = 0
	override fun writeToParcel(dest: Parcel, flags: Int) { dest.apply {
		writeLong(id)
		
		user?.let {
			writeInt(1)
			it.writeToParcel(dest,0)
		} ?: writeInt(0)
		
		writeString(phone)
		writeString(total_price)
		writeString(amount)
		// delivery_price is a non-null Int, so it is written with no presence flag.
		writeInt(delivery_price)
		
		products?.let {
			writeInt(1)
			writeInt(it.size)
			it.forEach { product -> product.writeToParcel(dest,0) }
		}?:writeInt(0)
	} }
	
	companion object {
		@JvmField  val CREATOR: Parcelable.Creator<BasketFull> = object  : Parcelable.Creator<BasketFull>{
			override fun createFromParcel(source: Parcel): BasketFull {return BasketFull(source) }
			override fun newArray(size: Int): Array<BasketFull?> { return arrayOfNulls(size)	}
		}
	}
	
}
