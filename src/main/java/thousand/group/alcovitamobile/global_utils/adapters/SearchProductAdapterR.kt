/*
 * Shows a list of products as item_product rows, each with current and optional pre-sale price,
 * discount label, rating, type text, a Glide-loaded image, and favourite and basket state. The
 * list is held in the adapter's own mutable list: setData replaces it and reports whether it is
 * empty, clearData empties it, and updateItem swaps one product in place. Binding a row five
 * places before the end calls the bottom-reached callback, so the caller can load and append more
 * items. Taps on the row, the favourite icon and the basket button pass the row position and
 * product to the matching constructor lambdas.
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

class SearchProductAdapterR(
    val isTokenExist: Boolean,
    val onItemClickListener: (position: Int, data: Product) -> Unit,
    val OnBottomReachedListener: () -> Unit,
    val onEmptyListener: (isEmpty: Boolean) -> Unit,
    val onFavouriteBtnClickListener: (position: Int, data: Product) -> Unit,
    val onBasketBtnClickListener: (position: Int, data: Product) -> Unit,
    ) : RecyclerView.Adapter<SearchProductAdapterR.ViewHolder>() {
    private var previousTooltip: Tooltip? = null
    private var dataList: MutableList<Product> = mutableListOf()
    /**
     * The pattern groups digits in threes, so 12500 is formatted as "12,500" when the grouping
     * symbol is a comma. The bind code then replaces the commas with spaces, giving "12 500".
     */
    private val formatter = DecimalFormat("#,###")

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(pos: Int, model: Product) {
                with(view) {

                    // Only a positive sale shows the discount views. product_price then holds the
                    // current price, and product_discount_price holds price_without_sale struck
                    // through.
                    if (model.sale > 0) {
                        product_discount_price.visible(true)
                        discount_percent_text.visible(true)
                        product_discount_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                        val finalSale = String.format(
                            resources.getString(R.string.format_discount_sum),
                            model.sale
                        )
                        val discountPrice = String.format(
                            resources.getString(R.string.format_stroke_discount),
                            formatter.format(model.price_without_sale).replace(",", " ")
                        )
                        val salePrice = String.format(
                            resources.getString(R.string.format_stroke_discount),
                            formatter.format(model.price).replace(",", " ")
                        )
                        discount_percent_text.text = finalSale
                        product_price.text = salePrice
                        product_discount_price.text = discountPrice
                    } else {
                        // Rows are recycled, so the discount views must be hidden again here.
                        // Otherwise a row reused from a discounted product would keep showing its
                        // old price and percentage.
                        product_discount_price.visible(false)
                        discount_percent_text.visible(false)
                        val discountPrice = String.format(
                            resources.getString(R.string.format_stroke_discount),
                            formatter.format(model.price).replace(",", " ")
                        )
                        product_price.text = discountPrice
                    }
                    // Without a token, the icon is always unchecked and the basket is always shown
                    // as not added, whatever isFavorite and inBasket say.
                    val favImg =
                        if (model.isFavorite == 1 && isTokenExist) R.drawable.ic_favourite_checked else R.drawable.ic_favourite_unchecked
                    // The button is enabled in both branches, so a product already in the basket
                    // can still be tapped.
                    val (basketText, basketEnabled, basketColor) = if (model.inBasket == 1 && isTokenExist) Triple(
                        R.string.label_in_basket,
                        true,
                        R.drawable.back_product_exist_in_basket
                    )
                    else Triple(
                        R.string.label_add_to_basket,
                        true,
                        R.drawable.back_product_not_exist_in_basket
                    )
                    val basketTextColor =
                        if (model.inBasket == 1 && isTokenExist) R.color.colorWhite else R.color.bokaraGrey

                    Glide.with(context)
                        .load("https://catalog.example/${model.image}")
                        .error(R.drawable.image_error)
                        .into(product_avatar)

                    // A null star hides both rating views, so no value is left over from a
                    // recycled row.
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
                    basket_controller_btn.setText(basketText)
                    basket_controller_btn.isEnabled = basketEnabled
                    basket_controller_btn.setBackgroundResource(basketColor)
                    basket_controller_btn.setTextColor(ContextCompat.getColor(context,basketTextColor))
                    Glide.with(context)
                        .load(favImg)
                        .error(R.drawable.ic_launcher)
                        .into(favourite_indicator)
                    // A null type is reset to an empty string for the same recycling reason.
                    model.type?.let {
                        type_text.text = it
                    } ?: run {
                        type_text.text = ""
                    }

                    // The listeners are set again on every bind, so each one captures the position
                    // and product of the current bind.
                    favourite_indicator.setOnClickListener {
                        onFavouriteBtnClickListener(pos, model)
                    }


                    basket_controller_btn.setOnClickListener {
                        onBasketBtnClickListener(pos, model)
                    }
                    setOnClickListener {
                        onItemClickListener(pos, model)
                    }
                }
            }
        }





    /**
     * attachToRoot is false because the RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Ask for more items shortly before the end of the list is shown
        if (position == dataList.size - 5) {
            OnBottomReachedListener()
        }
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list do not
     * affect it. onEmptyListener runs after the refresh with the new emptiness state.
     */
    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        onEmptyListener(this.dataList.isEmpty())
    }
    /**
     * Unlike setData, clearing does not call onEmptyListener.
     */
    fun clearData(){
        this.dataList.clear()
        notifyDataSetChanged()

    }
    fun getItem(position: Int): Product {
        return dataList[position]
    }

    /**
     * A position outside the list makes the assignment throw. The exception is caught and printed,
     * and no refresh is sent.
     */
    fun updateItem(position: Int, model: Product) {
        try {
            dataList[position] = model
            notifyItemChanged(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
