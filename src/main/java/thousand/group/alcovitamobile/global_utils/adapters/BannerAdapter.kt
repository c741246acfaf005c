/*
 * Shows a list of Slider banners in a RecyclerView, one image per item. setData replaces the whole
 * list and redraws every item. onBindViewHolder passes each position and model to the holder,
 * which loads the image with Picasso and forwards taps to the onItemClicked callback given to the
 * constructor.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.models.global.Slider

class BannerAdapter(val onItemClicked: (pos: Int, model: Slider) -> Unit) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {
    private val dataList = mutableListOf<Slider>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount() = dataList.size

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until setData is called again.
     */
    fun setData(dataList: List<Slider>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = dataList[position]

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(pos: Int, model: Slider) {
            view.apply {
                // The image path is appended to a fixed base address. On a load failure the
                // launcher icon is shown, and the image is resized to the banner width and height
                // dimension resources.
                Picasso.get()
                    .load("https://shop.example/" + model.image)
                    .error(R.drawable.ic_launcher)
                    .resizeDimen(R.dimen.banner_width, R.dimen.banner_heigh)
                    .into(view.findViewById<ImageView>(R.id.banner_icon))

                // The tap reports the position and model captured during this bind.
                setOnClickListener {
                    onItemClicked.invoke(pos, model)
                }
            }
        }
    }
}
