/*
 * Shows subcategories as chips drawn as checked or unchecked from each model's isSelected flag.
 * The adapter never changes the flags on tap. A click only passes the row position and model to
 * onItemSelected, so the caller decides the selection and then redraws through setData or
 * clearAllSelections.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_filter_cat.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.SubCategory

/**
 * Класс для работы с подкатегориями.
 */
class SubCategoriesAdapter(val onItemSelected: (Int, SubCategory) -> Unit) :
    RecyclerView.Adapter<SubCategoriesAdapter.ViewHolder>() {

    private val dataList: MutableList<SubCategory> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_cat, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun getItem(position: Int): SubCategory {
        return dataList[position]
    }
    /**
     * Returns the backing list itself, so changes made to its items show on the next bind.
     */
    fun getList(): List<SubCategory> {
        return dataList
    }

    fun setData(list: List<SubCategory>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Unselects every item and redraws all rows; onItemSelected is not called.
     */
    fun clearAllSelections() {
        dataList.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int, model: SubCategory) = with(itemView) {
            this.filter_text.text = model.name

            if (model.isSelected) {
                this.filter_text.setBackgroundResource(R.drawable.back_filter_cat_checked)
                this.filter_text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            } else {
                this.filter_text.setBackgroundResource(R.drawable.back_filter_cat_unchecked)
                this.filter_text.setTextColor(ContextCompat.getColor(context, R.color.bokaraGrey))
            }

            // The position reported is the one captured at this row's last bind, not read at click
            // time.
            this.setOnClickListener {
                onItemSelected(position, model)
            }

        }
    }
}
