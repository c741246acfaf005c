/*
 * Shows filter parameters as chips of which at most one can be selected by tapping. The selection
 * lives in each model's isSelected flag. posSel caches the selected position, so a tap can
 * unselect and redraw the previous chip before toggling the tapped one. Tapping the selected chip
 * unselects it. After each tap the whole backing list is passed to onItemSelected.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_filter_cat.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.FilterCategoryParameter

/**
 * Класс для работы с списками фильтрации C ОДНИМ чекабом
 */
class SingleSelFilterCatAdapter(val onItemSelected: (List<FilterCategoryParameter>) -> Unit) :
    RecyclerView.Adapter<SingleSelFilterCatAdapter.ViewHolder>() {

    private val dataList: MutableList<FilterCategoryParameter> = mutableListOf()
    /**
     * Position of the selected item, or null. setData takes it from the new list, and it is
     * recorded when a selected item is bound, so it is updated by the rebinds that
     * notifyItemChanged causes.
     */
    var posSel: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_cat, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun getItem(position: Int): FilterCategoryParameter {
        return dataList[position]
    }
    fun getList(): List<FilterCategoryParameter> {
        return dataList
    }

    fun setData(list: List<FilterCategoryParameter>) {
        dataList.clear()
        dataList.addAll(list)
        // indexOfFirst gives -1 when nothing is selected, which becomes null. A list whose third
        // item is selected gives posSel = 2.
        posSel = list.indexOfFirst { it.isSelected }.takeIf { it >= 0 }
        notifyDataSetChanged()
    }

    /**
     * Unselects every item and redraws all rows without calling onItemSelected.
     */
    fun clearAllSelections() {
        dataList.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int, model: FilterCategoryParameter) = with(itemView) {
            filter_text.text = model.name

            if (model.isSelected) {
                posSel = position
                filter_text.setBackgroundResource(R.drawable.back_filter_cat_checked)
                filter_text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            } else {
                filter_text.setBackgroundResource(R.drawable.back_filter_cat_unchecked)
                filter_text.setTextColor(ContextCompat.getColor(context, R.color.bokaraGrey))
            }

            this.setOnClickListener {
                // Example: with posSel = 1, tapping row 3 unselects item 1 and redraws it, then
                // selects item 3. posSel becomes 3 when row 3 is rebound. Tapping row 3 again
                // skips this step and clears the selection below.
                if (posSel != null && position != posSel) {
                    getItem(posSel!!).isSelected = false
                    notifyItemChanged(posSel!!)
                }

                if (model.isSelected) {
                    posSel = null
                    model.isSelected = false
                } else {
                    model.isSelected = true
                }

                notifyItemChanged(position)
                // getList hands over the adapter's own list, so the receiver sees the flags just
                // changed.
                onItemSelected(getList())
            }

        }
    }
}
