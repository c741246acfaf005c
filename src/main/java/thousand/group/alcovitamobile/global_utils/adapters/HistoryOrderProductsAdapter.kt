/*
 * Shows the products of a past order as rows, each with the product's name, its count and its
 * total price grouped by thousands. setData swaps in a new list, redraws every row and then tells
 * onEmptyListener whether the list is now empty, so the caller can switch to an empty state.
 * Tapping a row passes that row's bound position and product back through onItemClickListener.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.Product

class HistoryOrderProductsAdapter(val onItemClickListener: (Int, Product) -> Unit, val onEmptyListener: (Boolean) -> Unit) : RecyclerView.Adapter<HistoryOrderProductsAdapter.ViewHolder>() {

    private val dataList: MutableList<Product> = mutableListOf()

    /**
     * The pattern groups digits in threes with the default locale's grouping separator, so 1234567
     * formats as 1,234,567 where that separator is a comma.
     */
    private val formatter = DecimalFormat("#,###")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryOrderProductsAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_history_product, parent, false))
    }

    override fun onBindViewHolder(holder: HistoryOrderProductsAdapter.ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): Product {
        return dataList[position]
    }

    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        // This runs after the list has been replaced, so the flag reflects the new contents:
        // passing an empty list reports true.
        onEmptyListener.invoke(this.dataList.isEmpty())
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * A null total_price shows as 0. Otherwise the value goes through toLong and the
         * formatter, so 1234567 is shown as 1 234 567.
         */
        fun bind(pos: Int, model: Product) {
            view.findViewById<TextView>(R.id.tv_product_name).text = model.name
            view.findViewById<TextView>(R.id.tv_product_count_value).text = String.format(view.resources.getString(R.string.format_order_product_count), model.count)
            // Thousands are separated with spaces instead of commas
            view.findViewById<TextView>(R.id.tv_product_total_price).text = String.format(view.resources.getString(R.string.format_stroke_discount), formatter.format(model.total_price?.toLong() ?: 0).replace(",", " "))
            // Each bind sets a new listener on the row, which replaces the old one on a recycled
            // view. pos is the position at bind time.
            view.setOnClickListener {
                onItemClickListener.invoke(pos, model)
            }
        }
    }

}
