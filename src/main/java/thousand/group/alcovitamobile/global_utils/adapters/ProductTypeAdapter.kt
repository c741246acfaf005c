/*
 * Shows Category items as selectable filter chips and tracks selection through each category's
 * isSelected flag plus posSel, the index last selected. setData derives posSel from the incoming
 * list, and selectItem moves the highlight between rows. selectItemWithClickable does the same and
 * then reports it through onItemSelected. A row tap only calls onItemSelected, so changing the
 * highlight is left to the caller.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_cats_select.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.Category

class ProductTypeAdapter(val onItemSelected: (Int, Category) -> Unit) :
    RecyclerView.Adapter<ProductTypeAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Background and text colour follow model.isSelected, so the flag must change before the
         * row is rebound.
         */
        fun bind(position: Int, model: Category) {
            with(itemView.filter_text) {
                text = model.rus_name

                if (model.isSelected) {
                    itemView.filter_text.setBackgroundResource(R.drawable.back_filter_checked)
                    itemView.filter_text.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
                } else {
                    itemView.filter_text.setBackgroundResource(R.drawable.back_filter_unchecked)
                    itemView.filter_text.setTextColor(ContextCompat.getColor(itemView.context, R.color.bokaraGrey))
                }
            }
            itemView.setOnClickListener {
                onItemSelected(position, model)
            }
        }
    }

    private var dataList: MutableList<Category> = mutableListOf()
    private var posSel: Int? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_cats_select,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    fun setData(list: List<Category>) {
        dataList.clear()
        dataList.addAll(list)
        // posSel becomes the first selected index, or null when there is none. For example, flags
        // false, true, true give 1, while all false gives -1 and so null.
        posSel = list.indexOfFirst { it.isSelected }.takeIf { it >= 0 }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Category {
        return dataList[position]
    }

    /**
     * Returns the backing list itself, so later setData or selection changes show through it.
     */
    fun getList(): List<Category> {
        return dataList
    }

    fun clearAllSelections(){
        for (i in dataList){
            i.isSelected=false
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the old row's flag and redraws it before marking the new row, so this path leaves one
     * highlighted row.
     */
    fun selectItem(position: Int) {
        posSel?.apply {
            getItem(this).isSelected=false
            notifyItemChanged(this)
        }
        posSel=position
        getItem(position).isSelected = true
        notifyItemChanged(position)
    }

    fun selectItemWithClickable(position: Int) {
        selectItem(position)
        onItemSelected(position, getItem(position))
    }
}
