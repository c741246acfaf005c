/*
 * Shows one row per filter category, with the title taken from rus_name and a nested horizontal
 * list of that category's params. Binding a row passes the nested RecyclerView to
 * setMultiSelectionAdapter through ExecHelper().execute, which builds a FilterCatAdapter over the
 * model's params. When the nested adapter reports a selection, the category's params are replaced
 * in place and onItemSelected receives the row position and that same model, so the objects held
 * in dataList carry the edits.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.decorations.HorizontalListItemDecoration
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.helpers.ExecHelper
import thousand.group.alcovitamobile.models.global.FilterCategory

class FilterCatTitleAdapter(val onItemSelected: (position: Int, model: FilterCategory) -> Unit) :
    RecyclerView.Adapter<FilterCatTitleAdapter.ViewHolder>() {

    private val dataList = mutableListOf<FilterCategory>()

    /**
     * Returns the live backing list, not a copy, so changes made through it reach the adapter
     * without any notify call.
     */
    fun getList(): MutableList<FilterCategory> {
        return dataList
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int, model: FilterCategory) = with(view) {
            itemView.findViewById<TextView>(R.id.title).text = model.rus_name
            ExecHelper().execute {
                setMultiSelectionAdapter(
                    itemView.findViewById<RecyclerView>(R.id.filter_list),
                    itemView.resources,
                    position,
                    model
                )
            }
        }

    }

    private fun setSingleSelectionAdapter(
        filterList: RecyclerView,
        resources: Resources,
        position: Int,
        model: FilterCategory
    ) {
        val adapter = SingleSelFilterCatAdapter { list ->
            model.params.clear()
            model.params.addAll(list)
            onItemSelected(position, model)
        }
        adapter.setData(model.params)
        filterList.adapter = adapter

        filterList.clearItemDecorations()

        filterList.addItemDecoration(
            HorizontalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                adapter.itemCount
            )
        )
    }

    private fun setMultiSelectionAdapter(
        filterList: RecyclerView,
        resources: Resources,
        position: Int,
        model: FilterCategory
    ) {
        // The callback clears params and refills it from the reported list, so the model holds
        // exactly the nested selection; the outer row is not rebound here, only onItemSelected is
        // called.
        val adapter = FilterCatAdapter { list ->
            model.params.clear()
            model.params.addAll(list)
            onItemSelected(position, model)
        }
        adapter.setData(model.params)
        filterList.adapter = adapter

        // A recycled row binds again on the same nested RecyclerView, and RecyclerView keeps every
        // decoration added to it, so clearing first keeps spacing from stacking.
        filterList.clearItemDecorations()

        // Spacing is the _5sdp dimension in pixels, truncated by toInt, and the item count passed
        // in is the one at bind time.
        filterList.addItemDecoration(
            HorizontalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                adapter.itemCount
            )
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_filter_cat_title,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    /**
     * Copies into dataList, so later changes to the caller's list do not show here, then redraws
     * every row.
     */
    fun setData(list: List<FilterCategory>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): FilterCategory {
        return dataList[position]
    }


}
