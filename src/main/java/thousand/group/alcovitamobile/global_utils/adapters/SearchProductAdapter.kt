/*
 * Lists search results as RecyclerView rows showing image, rating, name, formatted price, type,
 * volume and alcohol percentage, and sends row taps to onItemClickListener. setData replaces the
 * whole list and reports whether it is empty, and onBindViewHolder reads that list by position and
 * passes each Product to ViewHolder.bind. When rows near the end are bound, the bottom-reached
 * callback is called so that the caller can supply more data through setData.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.Product

class SearchProductAdapter(
    val onItemClickListener: (position: Int,
    model: Product) -> Unit,
     val OnBottomReachedListener: () -> Unit,
     val onEmptyListener: (isEmpty: Boolean) -> Unit
): RecyclerView.Adapter<SearchProductAdapter.ViewHolder>() {

    private var dataList = mutableListOf<Product>()
    private val formatter = DecimalFormat("#,###")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_search, parent, false)
        return ViewHolder(view)
    }

    /**
     * The threshold is an exact match. With 12 items it fires when position 7 is bound, and lists
     * shorter than five items never reach it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Ask for the next page a few items before the end of the list
        if (position == dataList.size - 5)
            OnBottomReachedListener()
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The items are copied into the adapter's own list, and the emptiness callback runs after the
     * notify call, so it sees the new contents.
     */
    fun setData(dataList: List<Product>){
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        onEmptyListener.invoke(this.dataList.isEmpty())
    }

    fun getItem(position: Int): Product {
        return dataList[position]
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(pos: Int, model: Product) {
            with(view) {

                // For example, a price of 25000 formats as 25,000 when the locale groups with
                // commas. It then becomes 25 000 before being placed into the price format string.
                val priceText = formatter.format(model.price).replace(",", " ")
                val productPriceFinal = String.format(context.getString(R.string.format_price_sum), priceText)

                Glide.with(context)
                    .load("https://shop.example/" + model.image)
                    .error(R.drawable.image_error)
                    .into(view.findViewById<ImageView>(R.id.product_avatar))

                // A null star leaves the rating text empty, which also clears any text left by a
                // previous product on a recycled row.
                findViewById<TextView>(R.id.rating_text).text = model.star?.toString().orEmpty()
                findViewById<TextView>(R.id.product_name).text = model.name
                findViewById<TextView>(R.id.product_price).text = productPriceFinal

                findViewById<TextView>(R.id.type_text).text = model.type

                findViewById<TextView>(R.id.volume_text).text = model.volume
                view.findViewById<TextView>(R.id.alc_percent).text = String.format(
                    view.context.getString(R.string.format_alhocole_percent_with_alc),
                    model.alc_percent)


                // pos is the position at the time of binding.
                setOnClickListener { onItemClickListener.invoke(pos, model) }
            }
        }

    }
}
