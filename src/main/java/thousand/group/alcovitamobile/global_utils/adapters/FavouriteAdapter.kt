/*
 * Shows a list of Product cards in a RecyclerView, each inflated from item_product and filled in
 * by the inner ViewHolder's bind. The adapter keeps its own copy of the products. setData replaces
 * that copy wholesale, while deleteItem and updateItem change single rows, and the first two
 * report to onEmptyListener whether the list is now empty. bind works out the price, favourite,
 * basket and rating display from the Product and from isTokenExist. It also sets three click
 * listeners that hand the row's bind-time position and model back to the caller's callbacks.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cl.jesualex.stooltip.Tooltip
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.item_product.view.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.models.global.Product

/**
 * isTokenExist gates the favourite and basket indicators: when it is false, every row shows
 * unchecked and add-to-basket whatever the Product's flags say.
 */
class FavouriteAdapter(
    val isTokenExist: Boolean,
    val onItemClickListener: (position: Int, item: Product) -> Unit,
    val onFavouriteBtnClickListener: (position: Int, item: Product) -> Unit,
    val onBasketBtnClickListener: (position: Int, item: Product) -> Unit,
    val onEmptyListener: (isEmpty: Boolean) -> Unit
) : RecyclerView.Adapter<FavouriteAdapter.ViewHolder>() {
    private var previousTooltip: Tooltip? = null
    private var dataList: MutableList<Product> = ArrayList()
    private var adapterTag: String = javaClass.simpleName
    /**
     * The pattern groups digits in thousands and shows no fraction digits; the grouping symbol it
     * prints comes from the default locale.
     */
    private val formatter: DecimalFormat = DecimalFormat("#,###")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.item_product, parent, false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * don't reach the adapter; the empty callback fires on every call, even when nothing changed.
     */
    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        onEmptyListener.invoke(dataList.isEmpty())
    }

    fun getItem(position: Int) = dataList[position]

    /**
     * After the removal, rows from position onward are rebound so their click lambdas pick up the
     * shifted positions; without the range notification they would keep reporting their old index.
     * An out-of-range position throws from removeAt.
     */
    fun deleteItem(position: Int) {
        dataList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataList.size)
        onEmptyListener.invoke(dataList.isEmpty())
    }

    /**
     * Replaces one row in place and redraws it; the size can't change, so onEmptyListener isn't
     * called.
     */
    fun updateItem(position: Int, model: Product) {
        dataList[position] = model
        notifyItemChanged(position)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(pos: Int, model: Product) {
            with(view) {
                // A positive sale shows the struck-through original price and the discount label.
                // In a locale whose grouping separator is a comma, a price of 12345 formats as
                // "12,345" and then displays as "12 345".
                if (model.sale > 0) {
                    product_discount_price.visible(true)
                    discount_percent_text.visible(true)
                    product_discount_price.paintFlags =
                        Paint.STRIKE_THRU_TEXT_FLAG // for strikethrough transformation method
                    val formatDiscount = resources.getString(R.string.format_discount_sum)
                    val discountPercent = String.format(formatDiscount, model.sale)
                    val formatWithoutSale = resources.getString(R.string.format_stroke_discount)
                    val priceWithoutSale = String.format(
                        formatWithoutSale,
                        formatter.format(model.price_without_sale).replace(",", " ")
                    )
                    val formatPriceWithSale = resources.getString(R.string.format_stroke_discount)
                    val priceWithSale = String.format(
                        formatPriceWithSale,
                        formatter.format(model.price).replace(",", " ")
                    )

                    discount_percent_text.text = discountPercent
                    product_price.text = priceWithSale
                    product_discount_price.text = priceWithoutSale
                } else {
                    // Without a sale the extra views are hidden, which also covers holders
                    // recycled from a discounted row.
                    product_discount_price.visible(false)
                    discount_percent_text.visible(false)
                    val formatPriceWithSale = resources.getString(R.string.format_stroke_discount)
                    val priceWithSale = String.format(
                        formatPriceWithSale,
                        formatter.format(model.price).replace(",", " ")
                    )
                    product_price.text = priceWithSale
                }

                // The flag is an int, and only the value 1 counts as favourite.
                val favouriteIcon = if (model.isFavorite == 1 && isTokenExist) {
                    R.drawable.ic_favourite_checked
                } else {
                    R.drawable.ic_favourite_unchecked
                }

                // Both branches enable the button; only the label, background and text colour
                // differ.
                val (text, isEnable, res) = if (model.inBasket == 1 && isTokenExist) {
                    Triple(R.string.label_in_basket, true, R.drawable.back_product_exist_in_basket)
                } else {
                    Triple(
                        R.string.label_add_to_basket,
                        true,
                        R.drawable.back_product_not_exist_in_basket
                    )
                }
                val tColor = if (model.inBasket == 1 && isTokenExist) {
                    R.color.colorWhite
                } else {
                    R.color.bokaraGrey
                }
                basket_controller_btn.setText(text)
                basket_controller_btn.isEnabled = isEnable

                basket_controller_btn.setBackgroundResource(res)
                basket_controller_btn.setTextColor(ContextCompat.getColor(context, tColor))

                Glide
                    .with(context)
                    .load("https://shop.example/${model.image}")
                    .error(R.drawable.image_error)
                    .into(product_avatar)

                // A null star hides the rating bar and its numeric label together.
                model.star?.let {
                    ratingBar2.visible(true)
                    rating_value_text.visible(true)
                    ratingBar2.rating = it
                    rating_value_text.text = it.toString()
                } ?: run {
                    ratingBar2.visible(false)
                    rating_value_text.visible(false)
                }

                product_name.text = model.name

                type_text.text = model.type

                Glide
                    .with(context)
                    .load(favouriteIcon)
                    .error(R.drawable.ic_launcher)
                    .into(favourite_indicator)

                // Listeners are reassigned on every bind so a recycled holder reports its current
                // pos and model rather than the ones it showed before.
                favourite_indicator.setOnClickListener {
                    onFavouriteBtnClickListener.invoke(pos, model)
                }

                basket_controller_btn.setOnClickListener {
                    onBasketBtnClickListener.invoke(pos, model)
                }

                this.setOnClickListener {
                    onItemClickListener.invoke(pos, model)
                }
            }
        }
    }
}
