/*
 * Renders Product items into item_product rows of a RecyclerView and passes taps back through
 * three callbacks, each given the bound position and product. The adapter owns a private mutable
 * list: setData replaces the whole list, and updateItem patches one row. Binding reads only that
 * row's model, the shared formatter and the isTokenExist flag. Favourite and basket states are
 * drawn as set only when isTokenExist is true, so without a token the unchecked defaults show even
 * if the model marks the item as favourite or in the basket.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cl.jesualex.stooltip.Tooltip

import com.bumptech.glide.Glide

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.item_product.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.models.global.Product

class ProductAdapter(private val isTokenExist:Boolean, val onItemClickListener:((Int,Product)->Unit),val onFavouriteBtnClickListener:((Int,Product)->Unit),val onBasketBtnClickListener:((Int,Product)->Unit)) :
    RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both branches of each condition set the affected views' visibility or text, so a
         * recycled row does not keep the previous product's discount, rating or type.
         */
        fun bind(pos:Int,model: Product) {
            view.apply {
                // A positive sale shows the struck-through price_without_sale, the current price
                // and the sale label. With a sale of 0 or less, only the current price is shown.
                if (model.sale>0){
                    product_discount_price.visible(true)
                    discount_percent_text.visible(true)
                    product_discount_price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                    val discountSub = String.format(resources.getString(R.string.format_discount_sum),model.sale)
                    // The formatter groups thousands and each comma is swapped for a space, e.g.
                    // 12500 becomes "12,500" and then "12 500" where the locale groups with
                    // commas.
                    val discountPriceSrtoke = String.format(resources.getString(R.string.format_stroke_discount),formatter.format(model.price_without_sale).replace(",", " "))
                    val priceRegular = String.format(resources.getString(R.string.format_stroke_discount),formatter.format(model.price).replace(",", " "))
                    discount_percent_text.text = discountSub
                    product_price.text = priceRegular
                    product_discount_price.text = discountPriceSrtoke
                }else{
                    product_discount_price.visible(false)
                    discount_percent_text.visible(false)
                    val discountPriceSrtoke = String.format(resources.getString(R.string.format_stroke_discount),formatter.format(model.price).replace(",", " "))
                    product_price.text = discountPriceSrtoke

                }
                var isFav=R.drawable.ic_favourite_unchecked
                if (model.isFavorite==1&&isTokenExist){
                    isFav=R.drawable.ic_favourite_checked
                }
                // The Triple holds the button's label, enabled flag and background. It and
                // colorBasket switch to the in-basket look only when inBasket is 1 and a token
                // exists.
                var inBasket = Triple(R.string.label_add_to_basket, true,R.drawable.back_product_not_exist_in_basket)
                var colorBasket=R.color.bokaraGrey
                if (model.inBasket==1&&isTokenExist){
                    inBasket = Triple(R.string.label_in_basket, true,R.drawable.back_product_exist_in_basket)
                    colorBasket=R.color.colorWhite
                }
                // The model's image path is appended to a fixed base address, and image_error is
                // shown if loading fails.
                Glide.with(context)
                    .load("https://shop.example/"+model.image)
                    .error(R.drawable.image_error)
                    .into(product_avatar)
                // The rating bar and its text appear only when star is non-null, which is what
                // makes the !! below hold.
                if (model.star!=null){
                    ratingBar2.visible(true)
                    rating_value_text.visible(true)
                    ratingBar2.rating=model.star!!
                    rating_value_text.text = model.star.toString()
                }else{
                    ratingBar2.visible(false)
                    rating_value_text.visible(false)
                }
                product_name.text = model.name
                if (model.type!=null){
                    type_text.text = model.type
                }else{
                    type_text.text = ""
                }
                basket_controller_btn.setText(inBasket.first)
                basket_controller_btn.isEnabled= inBasket.second
                basket_controller_btn.setBackgroundResource(inBasket.third)
                basket_controller_btn.setTextColor(ContextCompat.getColor(context, colorBasket))
                // The favourite icon is a local drawable but is still loaded through Glide, with
                // ic_launcher shown on failure.
                Glide.with(context)
                    .load(isFav)
                    .error(R.drawable.ic_launcher)
                    .into(favourite_indicator)
                // The listeners capture pos and model as they were at this bind, and those are the
                // values passed to the callbacks.
                favourite_indicator.setOnClickListener { onFavouriteBtnClickListener.invoke(pos, model) }
                basket_controller_btn.setOnClickListener { onBasketBtnClickListener.invoke(pos, model) }
                setOnClickListener { onItemClickListener.invoke(pos, model) }
            }
        }
    }

    fun isTokenExist(): Boolean {
        return isTokenExist
    }

    private var dataList: MutableList<Product> = mutableListOf()
    private var adapterTag: String = this::class.java.simpleName
    private var previousTooltip: Tooltip? = null
    /**
     * The holders share this through the inner class. "#,###" adds grouping separators and rounds
     * away any fraction digits.
     */
    private val formatter = DecimalFormat("#,###")


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    fun setData(dataList: List<Product>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        // Every row is redrawn because no per-item difference is computed.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Product {
        return dataList[position]
    }

    /**
     * Swaps a single product and redraws only that row. The position must lie within the current
     * list.
     */
    fun updateItem(position: Int, model: Product) {
        Log.i(adapterTag,model.toString())
        dataList[position] = model
        notifyItemChanged(position)
    }



}
