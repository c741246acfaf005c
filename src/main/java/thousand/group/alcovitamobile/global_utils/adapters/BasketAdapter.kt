/*
 * Shows basket products in a RecyclerView and sends every row action back through the five
 * callbacks given by the owner. The owner changes the list only through setData, deleteItem and
 * updateItem. Each of these notifies the RecyclerView and then passes the current entries to
 * itemUpdateTotalCount. Each bound row draws its price, optional discount, image, rating, name and
 * count from its Product. Its delete, plus, minus and row taps pass the position and model
 * captured at bind time back to the owner, which decides what to change.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.jesualex.stooltip.Tooltip
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.item_basket.view.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.models.global.Product

class BasketAdapter(
    val onItemClickListener: (pos: Int, model: Product) -> Unit,
    val itemDeleteClicked: (pos: Int, model: Product) -> Unit,
    val onPlusBtnClicked: (pos: Int, model: Product) -> Unit,
    val onMinusBtnClicked: (pos: Int, model: Product) -> Unit,
    val itemUpdateTotalCount: (List<Product>) -> Unit
) : RecyclerView.Adapter<BasketAdapter.ViewHolder>() {

    private var previousTooltip: Tooltip? = null
    private var adapterTag = javaClass.simpleName
    /**
     * Internal list; setData copies entries into it, so later changes to the caller's list do not
     * change the rows.
     */
    private var dataList: MutableList<Product> = mutableListOf()
    /**
     * Groups thousands; with a comma grouping separator, 12500 becomes "12,500", and bind then
     * turns it into "12 500".
     */
    private val formatter: DecimalFormat = DecimalFormat("#,###")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_basket,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount() = dataList.size

    /**
     * Replaces the whole list and redraws every row, so it also suits a first load or an empty
     * basket.
     */
    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        // Passes the caller's list, which at this point holds the same entries as dataList.
        itemUpdateTotalCount(dataList)
    }

    fun getItem(position: Int): Product = dataList[position]

    fun deleteItem(position: Int) {
        // The position must be in range, or removeAt throws before anything is notified.
        dataList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from position to the end, so their click lambdas capture their new
        // shifted positions; deleting row 1 of 4 rebinds the old rows 2 and 3 as rows 1 and 2.
        notifyItemRangeChanged(position, dataList.size)
        itemUpdateTotalCount(dataList)
    }

    /**
     * Swaps in the new model and rebinds only that row, for example after a plus or minus changed
     * its count.
     */
    fun updateItem(pos: Int, model: Product) {
        dataList[pos] = model
        notifyItemChanged(pos)
        itemUpdateTotalCount(dataList)
    }

    @SuppressLint("SetTextI18n")
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(pos: Int, model: Product) {
            view.apply {
                // A positive sale shows the old price struck through and the sale value; zero or a
                // negative value shows only the current price.
                if (model.sale > 0) {
                    product_discount_price.visible(true)
                    discount_percent_text.visible(true)
                    // Assignment replaces all existing paint flags with strike-through alone.
                    product_discount_price.paintFlags = (Paint.STRIKE_THRU_TEXT_FLAG)
                    val saleFormat = resources.getString(R.string.format_discount_sum)
                    val sale = String.format(saleFormat, model.sale)
                    val priceWithoutSaleFormat =
                        resources.getString(R.string.format_stroke_discount)
                    // The pre-sale price uses the same format resource and digit grouping as the
                    // current price.
                    val noSalePrice =
                        String.format(
                            priceWithoutSaleFormat,
                            formatter.format(model.price_without_sale).replace(",", " ")
                        )
                    val priceFormat = resources.getString(R.string.format_stroke_discount)
                    val price = String.format(
                        priceFormat,
                        formatter.format(model.price).replace(",", " ")
                    )
                    discount_percent_text.text = sale
                    product_price.text = price
                    product_discount_price.text = noSalePrice
                } else {
                    // Rows are reused, so the discount views must be hidden here, or a recycled
                    // row would keep an earlier product's discount.
                    product_discount_price.visible(false)
                    discount_percent_text.visible(false)
                    val priceFormat = resources.getString(R.string.format_stroke_discount)
                    val price = String.format(
                        priceFormat,
                        formatter.format(model.price).replace(",", " ")
                    )
                    product_price.text = price
                }
                type_text.text = model.type
                Glide.with(context)
                    .load("https://images.example/${model.image}")
                    .error(R.drawable.image_error).into(product_avatar)

                // With no rating, both rating views are hidden rather than left showing a recycled
                // row's values.
                if (model.star != null) {
                    ratingBar2.visible(true)
                    rating_value_text.visible(true)
                    ratingBar2.rating = model.star.toFloat()
                    rating_value_text.text = model.star.toString()
                } else {
                    ratingBar2.visible(false)
                    rating_value_text.visible(false)
                }

                product_name.text = model.name

                val productCount = model.count

                counter_view.count = productCount

                // The lambda captures pos and model as they were at bind time; it sees a new
                // position only after the row is rebound.
                delete_icon.setOnClickListener { itemDeleteClicked(pos, model) }

                // Plus and minus are only forwarded with the bound position and model; this
                // adapter never changes the model's count itself.
                counter_view.setOnCountChangedCallback(object : CounterView.CountChangedListener {
                    override fun onPlus() {
                        onPlusBtnClicked(pos, model)
                    }

                    override fun onMinus() {
                        onMinusBtnClicked(pos, model)
                    }
                })

                setOnClickListener {
                    onItemClickListener(pos, model)
                }
            }
        }
    }

}
