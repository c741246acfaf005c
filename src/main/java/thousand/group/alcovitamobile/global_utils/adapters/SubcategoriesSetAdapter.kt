/*
 * Shows a vertical list of subcategory groups, where each row is a title above its own nested
 * horizontal list of subcategories. A tap in a nested list goes up through the constructor
 * callback with the group's row position, the child's position, and both models. setData replaces
 * the whole list and refreshes every row.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.decorations.HorizontalListItemDecoration
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.models.global.SubCategoriesSet
import thousand.group.alcovitamobile.models.global.SubCategory

class SubcategoriesSetAdapter(val onItemSelected: (position: Int, childPosition: Int, parentModel: SubCategoriesSet, model: SubCategory) -> Unit) :
    RecyclerView.Adapter<SubcategoriesSetAdapter.ViewHolder>() {

    private val dataList = mutableListOf<SubCategoriesSet>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter_cat_title, parent, false)
        )
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun setData(list: List<SubCategoriesSet>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): SubCategoriesSet {
        return dataList[position]
    }

    /**
     * Returns the adapter's own backing list, not a copy, so it reflects later setData and
     * clearData calls.
     */
    fun getList(): List<SubCategoriesSet> {
        return dataList
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int, model: SubCategoriesSet) {
            itemView.findViewById<TextView>(R.id.title).text = model.title
            // A new child adapter is built on every bind. Its lambda captures this bind's position
            // and model, so a recycled holder reports the row it currently shows.
            val adapter = SubCategoriesAdapter { itemPosition, childModel ->
                onItemSelected(position, itemPosition, model, childModel)
            }
            adapter.setData(model.subCategoriesList)
            itemView.findViewById<RecyclerView>(R.id.filter_list).adapter = adapter
            // Holders are recycled, so old decorations must be removed first. Otherwise each
            // rebind would stack one more spacing decoration onto the nested list.
            itemView.findViewById<RecyclerView>(R.id.filter_list).clearItemDecorations()
            // The spacing is getDimension's pixel value truncated to Int, passed together with
            // this row's child count.
            itemView.findViewById<RecyclerView>(R.id.filter_list).addItemDecoration(
                HorizontalListItemDecoration(
                    itemView.resources.getDimension(R.dimen._5sdp).toInt(), adapter.itemCount
                )
            )
        }
    }
}
