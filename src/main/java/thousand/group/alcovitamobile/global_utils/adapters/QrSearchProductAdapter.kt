/*
 * Shows products as RecyclerView rows with price, an optional discount, rating, image and a basket
 * button, and passes row and button taps to the caller's lambdas. The caller fills the shared list
 * through setData, which replaces every item and reports whether the result is empty, or changes
 * one row through updateItem. onBindViewHolder reads that list by position and hands each Product
 * to ViewHolder.bind. Binding also drives paging: it calls the bottom-reached callback when a row
 * near the end is shown. Because setData replaces rather than appends, a new page reaches the
 * adapter only as part of a whole list.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.models.global.Product

/**
 * Each click callback receives the bound position and the Product, and onEmptyListener receives
 * true when setData leaves no items.
 */
class QrSearchProductAdapter(
    val onItemClickListener: (position: Int, model: Product) -> Unit,
    val OnBottomReachedListener: () -> Unit,
    val onEmptyListener: (isEmpty: Boolean) -> Unit,
    val onBasketBtnClickListener : (pos : Int,model : Product) -> Unit
): RecyclerView.Adapter<QrSearchProductAdapter.ViewHolder>() {

    /**
     * The adapter owns this list: setData copies the elements in instead of keeping the caller's
     * list, so later edits to the caller's list do not reach the rows until setData is called
     * again.
     */
    private var dataList = mutableListOf<Product>()
    /**
     * This is a grouping pattern. For example, 1234567 becomes 1,234,567 when the default locale
     * groups with commas, and bind then swaps the commas for spaces to give 1 234 567.
     */
    private val formatter = DecimalFormat("#,###")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QrSearchProductAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_product, parent, false
        )
        return ViewHolder(view)

    }

    /**
     * The check is an exact match, so with 20 items the bottom callback fires while position 15 is
     * bound, and it fires again whenever that row is rebound. A list of fewer than five items
     * never fires it.
     */
    override fun onBindViewHolder(holder: QrSearchProductAdapter.ViewHolder, position: Int) {
        // Ask for the next page a few items before the end of the list
        if (position == dataList.size - 5)
            OnBottomReachedListener()
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        // This runs after the notify call, so the listener sees the new contents. clearData does
        // not call it.
        onEmptyListener.invoke(this.dataList.isEmpty())
    }

    fun clearData() {
        this.dataList.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Product {
        return dataList[position]
    }

    /**
     * position must lie in 0 until the item count, otherwise the list throws
     * IndexOutOfBoundsException. Only that row is rebound.
     */
    fun updateItem(position: Int, model: Product) {
        dataList[position] = model
        notifyItemChanged(position)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(pos: Int, model: Product) {
            with(view) {
                // Each branch yields the label, enabled state and background that are later
                // applied to the basket button. Each branch also sets the visibility of the
                // discount views, so a recycled row does not keep the previous product's state.
                val basketTriple =
                    if (model.sale > 0) {
                        view.findViewById<TextView>(R.id.product_discount_price).visible(true)
                        view.findViewById<TextView>(R.id.discount_percent_text).visible(true)
                        // The strike-through is added to the view's other paint flags.
                        view.findViewById<TextView>(R.id.product_discount_price).paintFlags =
                            view.findViewById<TextView>(R.id.product_discount_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        // The sale value fills the percent label, the price before the sale fills
                        // the struck-through label, and the current price fills product_price.
                        val discountSumFormat = resources.getString(R.string.format_discount_sum)
                        val discPercent = String.format(discountSumFormat, model.sale)

                        val discountPriceFormat = resources.getString(R.string.format_stroke_discount)
                        val discountPriceText = formatter.format(model.price_without_sale).replace(",", " ")
                        val discountPriceFinal = String.format(
                            discountPriceFormat, discountPriceText
                        )

                        val priceFormat = resources.getString(R.string.format_stroke_discount)
                        val productPriceText = formatter.format(model.price).replace(",", " ")
                        val productPriceFinal = String.format(priceFormat, productPriceText)

                        view.findViewById<TextView>(R.id.discount_percent_text).text = discPercent
                        view.findViewById<TextView>(R.id.product_price).text = productPriceFinal
                        view.findViewById<TextView>(R.id.product_discount_price).text = discountPriceFinal

                        Triple(R.string.label_add_to_basket, true, R.drawable.back_product_not_exist_in_basket)
                    }
                else {
                    // A strike flag left over from an earlier discounted product stays on this
                    // recycled view, but the view is hidden here, so it does not show.
                    view.findViewById<TextView>(R.id.product_discount_price).visible(false)
                    view.findViewById<TextView>(R.id.discount_percent_text).visible(false)
                        val priceFormat = resources.getString(R.string.format_stroke_discount)
                        val productPriceText = formatter.format(model.price).replace(",", " ")
                        val productPriceFinal = String.format(priceFormat, productPriceText)
                        view.findViewById<TextView>(R.id.product_price).text = productPriceFinal
                    Triple(R.string.label_add_to_basket, true, R.drawable.back_product_not_exist_in_basket)
                }

                Glide.with(context)
                    .load("https://shop.example/" + model.image)
                    .error(R.drawable.image_error)
                    .into(view.findViewById<ImageView>(R.id.product_avatar))

                // Both rating views are shown or hidden together, so a recycled row never keeps
                // the previous product's rating.
                if (model.star == null){
                    view.findViewById<RatingBar>(R.id.ratingBar2).visible(false)
                    view.findViewById<TextView>(R.id.rating_value_text).visible(false)
                }
                else{
                    view.findViewById<RatingBar>(R.id.ratingBar2).visible(true)
                    view.findViewById<TextView>(R.id.rating_value_text).visible(true)
                    view.findViewById<RatingBar>(R.id.ratingBar2).rating = model.star?.toFloat()!!
                    view.findViewById<TextView>(R.id.rating_value_text).text = model.star.toString()
                }
                // The favourite indicator is hidden on every row, whatever the product.
                view.findViewById<ImageView>(R.id.favourite_indicator).visible(false)

                view.findViewById<TextView>(R.id.product_name).text = model.name

                with(view.findViewById<Button>(R.id.basket_controller_btn)) {
                    setText(basketTriple.first)
                    isEnabled = basketTriple.second
                    setBackgroundResource(basketTriple.third)
                    setTextColor(ContextCompat.getColor(this.context,R.color.bokaraGrey))
                }
                view.findViewById<TextView>(R.id.type_text).text = model.type

                // pos is the position at the time of binding. It is passed unchanged to both
                // callbacks together with the Product.
                view.findViewById<Button>(R.id.basket_controller_btn).setOnClickListener { onBasketBtnClickListener.invoke(pos,model) }
                setOnClickListener { onItemClickListener.invoke(pos, model) }
            }
        }

    }
}
