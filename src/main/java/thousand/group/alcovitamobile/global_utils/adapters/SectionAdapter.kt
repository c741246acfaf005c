/*
 * Shows a vertical list of product sections, each row holding a title, a nested product list and
 * an optional link text. A ProductAdapter is built for a section the first time its row is bound
 * and cached by position, so later binds reuse it. setData drops the cache along with the old
 * sections. Each child callback is wrapped so that the outer listener receives the section
 * position, the product position and the product. updateItem keeps the section model and its
 * cached child adapter in step.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_product_section.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.Section

class SectionAdapter(val isTokenExist: Boolean,
                     val onItemClickListener: (Int, Int, Product) -> Unit,
                     val onFavouriteBtnClickListener: (Int, Int, Product) -> Unit,
                     val onBasketBtnClickListener: (Int, Int, Product) -> Unit,
                     val onLinkClicked: (Int, Section) -> Unit) :
    RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    /**
     * Product adapters are keyed by section index, so adapterList[i] belongs to dataList[i].
     */
    private val dataList: MutableList<Section> = mutableListOf()
    /**
     * An entry exists only after the section at that position has been bound at least once.
     */
    private val adapterList: MutableMap<Int, ProductAdapter> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_product_section, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Cached child adapters are cleared with the sections because they were built for the old
     * list, and would otherwise be reused for whatever new section takes their position.
     */
    fun setData(dataList: List<Section>) {
        this.dataList.clear()
        adapterList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Section {
        return dataList[position]
    }

    fun getChildItem(position: Int, childPosition: Int): Product {
        return getItem(position).products[childPosition]
    }

    /**
     * Writes the product into the section's list and into its product adapter, so both hold the
     * same model. The section must have been bound already, or getChildAdapter fails with a
     * missing key.
     */
    fun updateItem(position: Int, childPosition: Int, model: Product) {
        getItem(position).products[childPosition] = model
        getChildAdapter(position).updateItem(childPosition, model)
    }

    private fun getChildAdapter(position: Int): ProductAdapter {
        // getValue throws NoSuchElementException when no adapter is cached for the position.
        return adapterList.getValue(position)
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int, section: Section) = with(itemView) {
            section_name_text.text = section.category_rus_name
            val hasLink = section.cat_id != null
            // The lambdas capture the section position, so tapping product 2 in section 1 calls
            // onItemClickListener(1, 2, product).
            val productAdapter = if (adapterList[position] == null) {
                ProductAdapter(isTokenExist,
                    { clickPos, model -> onItemClickListener(position, clickPos, model) },
                    { clickPos, model -> onFavouriteBtnClickListener(position, clickPos, model) },
                    { clickPos, model -> onBasketBtnClickListener(position, clickPos, model) })
                    .apply {
                    setData(this@SectionAdapter.getItem(position).products)
                    adapterList[position] = this
                }
            } else {
                getChildAdapter(position)
            }

            products_list.adapter = productAdapter

            // addItemDecoration appends, so a recycled holder would stack one more decoration on
            // every bind unless the old ones are cleared first. The new decoration is given the
            // product count at bind time.
            products_list.clearItemDecorations()
            products_list.addItemDecoration(VerticalListItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.standart_space_between_items),
                productAdapter.itemCount))
            // Если категории подки не существует, то не отображаем текст ПОКАЗАТЬ ЕЩЕ
            link_text.visible(hasLink)
            // The link click reports the section position and the section.
            if (hasLink) {
                this.link_text.setOnClickListener { onLinkClicked(position, section) }
            }
        }
    }

}
