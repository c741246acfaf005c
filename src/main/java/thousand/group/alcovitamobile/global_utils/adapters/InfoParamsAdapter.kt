/*
 * Lists info entries as rows, each with an icon and a name, both looked up from resource ids held
 * by InfoParams. setData copies the given items and redraws every row. Tapping anywhere on a row
 * passes that item and its bind-time position to onItemClickListener.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.locale.InfoParams

class InfoParamsAdapter(val onItemClickListener: (InfoParams, Int) -> Unit) :
    RecyclerView.Adapter<InfoParamsAdapter.ViewHolder>() {

    private var vmTag = this.javaClass.simpleName
    private val dataList: MutableList<InfoParams> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_info_params, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list show
     * only after another setData call.
     */
    fun setData(dataList: List<InfoParams>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): InfoParams{
        return dataList[position]
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: InfoParams, position: Int) {
            itemView.findViewById<ImageView>(R.id.iv_params).setImageResource(model.iconRes)
            // The Int overload of setText treats nameRes as a string resource id, so it must name
            // an existing string resource.
            itemView.findViewById<TextView>(R.id.tv_params).setText(model.nameRes)
            itemView.setOnClickListener {
                onItemClickListener.invoke(model, position)
            }
        }
    }
}
