/*
 * Shows a list of TitleDesc entries as title and description text pairs, one per row. setData
 * replaces the whole contents and redraws all rows, and binding writes both fields of the entry at
 * that position into the row's two TextViews.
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

class FullDetailDescAdapter(val context: Context) :
    RecyclerView.Adapter<FullDetailDescAdapter.ViewHolder>() {


    // to create a view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the constructor's context rather than the parent's, so rows take their
        // theme from that context.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_detail_full_desc, parent, false)
        return ViewHolder(view)
    }

    // to perform actions for each item
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    // returns size of the recyclerView
    override fun getItemCount(): Int {
        return dataList.size
    }

    // to set the data to adapter
    fun setData(dataList: List<TitleDesc>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    // getItem(pos)
    fun getItem(pos: Int): TitleDesc {
        return dataList[pos]
    }

    // instance of Recyclerview items
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(model: TitleDesc, position: Int) = with(view) {
            itemView.findViewById<TextView>(R.id.title_text).text = model.title
            itemView.findViewById<TextView>(R.id.desc_text).text = model.desc

        }
    }

    /**
     * Declared last but initialised during construction, before any adapter method can run;
     * setData copies into it and never replaces the list object.
     */
    private var dataList: MutableList<TitleDesc> = mutableListOf()
    private var vmTag: String = this::class.java.simpleName
}
