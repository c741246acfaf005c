/*
 * Shows categories as tiles, each made of an image button and the category's rus_name. setData
 * copies the given list into the adapter and redraws all tiles. Only the image button reacts to
 * taps, and it reports the category and the position it was bound at.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.Category

class HomeCategoriesAdapter(val onItemClickListener: (Category, Int) -> Unit) :
    RecyclerView.Adapter<HomeCategoriesAdapter.ViewHolder>() {

    private var vmTag = this.javaClass.simpleName
    private val dataList: MutableList<Category> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_category, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setData(dataList: List<Category>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Valid positions run from 0 to getItemCount() minus one. Any other index throws from the list
     * lookup.
     */
    fun getItem(position: Int): Category{
        return dataList[position]
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: Category, position: Int) {
            // catBackground is used as a drawable resource id.
            itemView.findViewById<ImageButton>(R.id.ibtn_cat).setImageResource(model.catBackground)
            itemView.findViewById<TextView>(R.id.tv_cat_name).text = model.rus_name
            // The listener sits on the button, not on itemView, so taps on the name text do not
            // trigger it.
            itemView.findViewById<ImageButton>(R.id.ibtn_cat).setOnClickListener {
                onItemClickListener.invoke(model, position)
            }
        }
    }
}
