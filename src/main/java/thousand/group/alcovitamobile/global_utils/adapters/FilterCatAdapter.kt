/*
 * Shows filter category chips whose selection state lives on the FilterCategoryParameter objects
 * themselves, so several chips can be selected at once. setData stores the caller's objects, and
 * bind paints each chip checked or unchecked from isSelected. A tap flips that flag, redraws the
 * row and passes the whole list to onItemSelected.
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

class FilterCatAdapter(
    val onItemSelected: (selectedItems: List<FilterCategoryParameter>) -> Unit,
) : RecyclerView.Adapter<FilterCatAdapter.ViewHolder>() {
    private val dataList: MutableList<FilterCategoryParameter> = ArrayList()
    private var posSel = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_filter_cat, parent, false
            )
        )

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun getItem(position: Int) = dataList[position]

    /**
     * Returns the adapter's own backing list, not a copy, and it includes unselected entries.
     */
    fun getList(): List<FilterCategoryParameter> = dataList

    fun setData(list: List<FilterCategoryParameter>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    // Clears all selections
    fun clearAllSelections() {
        // No onItemSelected call is made here, so the callback is not told of the cleared state.
        dataList.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int, model: FilterCategoryParameter) {
            with(itemView) {
                filter_text.text = model.name

                if (model.isSelected) {
                    posSel = position
                    filter_text.setBackgroundResource(R.drawable.back_filter_cat_checked)
                    filter_text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                } else {
                    filter_text.setBackgroundResource(R.drawable.back_filter_cat_unchecked)
                    filter_text.setTextColor(ContextCompat.getColor(context, R.color.bokaraGrey))
                }

                setOnClickListener {
                    // The toggle mutates the shared object, so the caller's own references see the
                    // change; position is the one captured at bind time.
                    model.isSelected = !model.isSelected
                    notifyItemChanged(position)
                    onItemSelected(getList())
                }
            }
        }
    }
}
