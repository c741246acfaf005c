/*
 * Lists title and description pairs with a collapsed mode that shows at most the first three.
 * RecyclerView is given dataCount as the item count rather than the list size. setData always
 * resets to the collapsed count, and showAllItems switches between the full and capped counts.
 * Each of these triggers a full refresh.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.locale.TitleDesc

class TitleDescAdapter(
    val context: Context
) : RecyclerView.Adapter<TitleDescAdapter.ViewHolder>() {

    private val vmTag = this::class.java.simpleName
    private val dataList = mutableListOf<TitleDesc>()
    /**
     * Kept at or below dataList.size, so getItem never goes out of bounds. For example, five items
     * give 3 collapsed and 5 expanded, while two items give 2 in both modes.
     */
    private var dataCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the constructor's context, not the parent's.
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_detail_desc, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemCount() = dataCount

    // Collapsed state shows at most the first three items
    fun setData(dataList: List<TitleDesc>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        dataCount = minOf(3, this.dataList.size)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): TitleDesc {
        return dataList[position]
    }

    /**
     * Passing false after expanding hides rows beyond the third without changing the stored data.
     */
    fun showAllItems(showAllItems:Boolean){
        dataCount = if(showAllItems){
            dataList.size
        } else {
            minOf(3, dataList.size)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: TitleDesc, position: Int) {
            itemView.findViewById<TextView>(R.id.title_text).text = model.title
            itemView.findViewById<TextView>(R.id.desc_text).text = model.desc
        }
    }
}
