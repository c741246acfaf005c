/*
 * Lists past orders with number, item count, date and total price, and drives paging and the empty
 * state through callbacks. The host passes whole lists to setData, which replaces the contents and
 * reports whether they are empty. onBindViewHolder asks for more data when the row five from the
 * end is bound. Tapping a row reports its position, its formatted order name and its model.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.helpers.DateParser
import thousand.group.alcovitamobile.models.global.HistoryOrder

class HistoryOrderAdapter(
    val onItemClickListener: (pos: Int, orderName: String, model: HistoryOrder) -> Unit,
    val OnBottomReachedListener: () -> Unit,
    val onEmptyListener: (isEmpty: Boolean) -> Unit
) :
    RecyclerView.Adapter<HistoryOrderAdapter.ViewHolder>() {
    /**
     * Groups thousands; where the default locale's separator is a comma, 1234567 becomes
     * "1,234,567" and the replace below turns it into "1 234 567".
     */
    private val formatter = DecimalFormat("#,###")
    private var dataList: MutableList<HistoryOrder> = mutableListOf()

    // to create a view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_order, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(pos: Int, model: HistoryOrder) = with(view) {
            val name = this.resources.getString(R.string.format_order_number).format(model.id)
            itemView.findViewById<TextView>(R.id.tv_product_name).text = name
            val productCount = this.resources.getString(R.string.format_order_product_count)
                .format(model.amount)
            itemView.findViewById<TextView>(R.id.tv_product_count_value).text = productCount

            val date = DateParser.convertOneFormatToAnother(
                model.created_at,
                "yyyy-MM-dd HH:mm:ss",
                "dd.MM.yyyy"
            )
            val dateDesc = this.resources.getString(R.string.format_order_date)
                .format(date)
            itemView.findViewById<TextView>(R.id.tv_date).text = dateDesc

            // A null total_price is shown as 0.
            itemView.findViewById<TextView>(R.id.tv_product_total_price).text =
                this.resources.getString(R.string.format_stroke_discount)
                    .format(
                        formatter.format(model.total_price?.toLong() ?: 0).replace(
                            ",", " "
                        )
                    )

            itemView.setOnClickListener {
                onItemClickListener(pos, name, model)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With 20 items this fires when index 15 is bound. With fewer than 5 items, size - 5 is
        // negative and it never fires. It fires again each time that row is rebound, including
        // when scrolling back or after notifyDataSetChanged.
        if (position == dataList.size - 5) {
            OnBottomReachedListener()
        }
        holder.bind(position, getItem(position))
    }

    // returns size of the recyclerView
    override fun getItemCount(): Int {
        return dataList.size
    }

    // getItem(pos)
    fun getItem(pos: Int): HistoryOrder {
        return dataList[pos]
    }


    // to set the data to adapter
    fun setData(dataList: List<HistoryOrder>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        // Runs after every replacement, so the host can switch its empty view each time the
        // contents change.
        onEmptyListener.invoke(this.dataList.isEmpty())
    }
}
