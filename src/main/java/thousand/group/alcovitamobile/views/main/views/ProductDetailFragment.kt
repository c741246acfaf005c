/*
 * Renders a product detail screen entirely from LiveData that ProductDetailViewModel emits: the
 * avatar URL, rating block, name, prices, two characteristic lists, favourite icon and basket
 * state each arrive through their own stream and are drawn onto the layout. User taps on the
 * description toggle, favourite icon, basket button and estimate link go back to the view model,
 * which answers through further streams. Both characteristic adapters are created only when their
 * "set adapter" event fires, so that event must come before any list, decoration or show-all event
 * for the same list. The add-to-basket sheet is held in btsDialog so a later basket-state update
 * can close it.
 */
package thousand.group.alcovitamobile.views.main.views

import android.annotation.SuppressLint
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_product_detail.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.makeLinks
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.FullDetailDescAdapter
import thousand.group.alcovitamobile.global_utils.adapters.TitleDescAdapter
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.global_utils.custom_views.SvgRatingBar
import thousand.group.alcovitamobile.models.locale.TitleDesc
import thousand.group.alcovitamobile.views.main.view_model.ProductDetailViewModel

/**
 * Passes ProductDetailViewModel::class to BaseFragment, and the inherited viewModel property is
 * used by every observer and click handler below.
 */
class ProductDetailFragment: BaseFragment<ProductDetailViewModel>(ProductDetailViewModel::class) {

    /**
     * Null until the first add-to-basket sheet is shown, and replaced by each new sheet; the
     * basket-state observer dismisses whichever sheet it holds.
     */
    private var btsDialog: BottomSheetDialog? = null

    /**
     * Assigned only in setCharsAdapter; the show-all, list and decoration observers read it, and
     * reading it before that assignment throws.
     */
    private lateinit var charsAdapter: TitleDescAdapter
    private lateinit var fullCharsAdapter: FullDetailDescAdapter

    override var layoutResId: Int = R.layout.fragment_product_detail

    /**
     * Built from fragmentTag and R.color.colorBlack through MainFragmentHelper; openBasket uses
     * the same property of BasketFragment as its transaction tag.
     */
    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(fragmentTag, null, true, R.color.colorBlack)
        )

    /**
     * Left empty: all wiring happens in initLiveData and initController.
     */
    override fun initView(savedInstanceState: Bundle?) {}

    /**
     * Removing observers before adding them means a repeated call does not leave duplicate
     * observers that would render each value twice.
     */
    override fun initLiveData() {
        // Each observer is re-registered from scratch and ignores null values
        viewModel.setProductAvatarL.removeObservers(this)
        viewModel.setProductAvatarL.observe(this, Observer { if (it != null) setAvatar(it) })
        viewModel.setRatingCommentArcticleL.removeObservers(this)
        viewModel.setRatingCommentArcticleL.observe(this, Observer { if (it != null) setRatingCommentArcticle(it) })
        viewModel.setNameL.removeObservers(this)
        viewModel.setNameL.observe(this, Observer {
            if (it != null) {
                product_name.text = it
            }
        })
        viewModel.setPriceDiscountParamsL.removeObservers(this)
        viewModel.setPriceDiscountParamsL.observe(this, Observer { if (it != null) setPriceDiscountParams(it) })
        viewModel.setCharAdapterL.removeObservers(this)
        viewModel.setCharAdapterL.observe(this, Observer { if (it != null) setCharsAdapter() })
        viewModel.setCharListL.removeObservers(this)
        viewModel.setCharListL.observe(this, Observer { if (it != null) setCharsList(it) })
        viewModel.setCharDecorL.removeObservers(this)
        viewModel.setCharDecorL.observe(this, Observer { if (it != null) setCharsDecor() })
        viewModel.setFullCharAdapterL.removeObservers(this)
        viewModel.setFullCharAdapterL.observe(this, Observer { if (it != null) setFullCharsAdapter() })
        viewModel.setFullCharListL.removeObservers(this)
        viewModel.setFullCharListL.observe(this, Observer { if (it != null) setFullCharsList(it) })
        viewModel.setFullCharDecorL.removeObservers(this)
        viewModel.setFullCharDecorL.observe(this, Observer { if (it != null) setFullCharsDecor() })
        viewModel.setDescTextImageL.removeObservers(this)
        viewModel.setDescTextImageL.observe(this, Observer {
            if (it != null) {
                // The value is a drawable resource id put at the end position with intrinsic
                // bounds; in a left-to-right layout that is the right-hand slot, index 2, which
                // the desc_text click handler reads back.
                desc_text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it, 0)
            }
        })
        viewModel.showAllDescL.removeObservers(this)
        // Expands or collapses the short characteristics list, which only works once
        // setCharAdapterL has created charsAdapter.
        viewModel.showAllDescL.observe(this, Observer { if (it != null) charsAdapter.showAllItems(it) })
        viewModel.lvSetFavImage.removeObservers(this)
        viewModel.lvSetFavImage.observe(this, Observer {
            if (it != null) {
                // The icon is scaled to a square of favourite_detail_icon_size on both sides, and
                // the launcher icon is shown if loading fails.
                Glide.with(requireContext()).load(it)
                    .error(R.drawable.ic_launcher)
                    .apply(RequestOptions().override(
                        requireContext().resources.getDimensionPixelOffset(R.dimen.favourite_detail_icon_size),
                        requireContext().resources.getDimensionPixelOffset(R.dimen.favourite_detail_icon_size)
                    ))
                    .into(favourite_indicator)
            }
        })
        viewModel.ldSetBasketState.removeObservers(this)
        viewModel.ldSetBasketState.observe(this, Observer {
            if (it != null) {
                // The bundle carries three resource ids: a string for the label, a drawable for
                // the background and a colour for the text. A missing key reads as 0, which is not
                // a valid resource id.
                basket_controller_btn.setText(it.getInt("BUNDLE_INT"))
                basket_controller_btn.setBackgroundResource(it.getInt("BUNDLE_INT_1"))
                basket_controller_btn.setTextColor(ContextCompat.getColor(requireContext(), it.getInt("BUNDLE_INT_2")))

                // Closes the add-to-basket sheet once the basket state changes; when no sheet was
                // ever shown this is a no-op.
                btsDialog?.dismiss()
            }
        })
        viewModel.ldShowBottomSheetAddBasket.removeObservers(this)
        viewModel.ldShowBottomSheetAddBasket.observe(this, Observer { if (it != null) showBasketAddDialog(it) })
        viewModel.ldSetEstimateTextVisible.removeObservers(this)
        viewModel.ldSetEstimateTextVisible.observe(this, Observer {
            if (it != null) {
                Log.i(fragmentTag, "ldSetEstimateTextVisible: $it")
                tv_estimate_product.visible(it)
            }
        })

        viewModel.ldOpenBasketPage.removeObservers(this)
        viewModel.ldOpenBasketPage.observe(this, Observer {
            if (it != null) {
                openBasket()
            }
        })
    }

    override fun initController() {
        back_icon.setOnClickListener { requireActivity().onBackPressed() }
        // Sends the drawable now in the right-hand slot, which is null until setDescTextImageL has
        // set one.
        desc_text.setOnClickListener { viewModel.onDescTextClicked(desc_text.compoundDrawables[2]) }
        favourite_indicator.setOnClickListener { viewModel.onFavouriteClicked() }
        basket_controller_btn.setOnClickListener { viewModel.onBasketClicked() }

        // makeLinks receives the label text, its pink colour and a click handler as one Triple;
        // tapping that label opens the estimate dialog.
        tv_estimate_product.makeLinks(
            Triple(
                resources.getString(R.string.label_estimate),
                ContextCompat.getColor(requireContext(), R.color.strongPink),
                View.OnClickListener { showProductEstimateDialog() }
            )
        )
    }

    /**
     * Puts the activity back on AppTheme before the fragment is torn down.
     */
    override fun onDestroy() {
        requireActivity().setTheme(R.style.AppTheme)
        super.onDestroy()
    }

    private fun setAvatar(imageUrl: String) {
        Glide.with(requireContext()).load(imageUrl)
            .error(R.drawable.image_error)
            .centerInside()
            .into(avatar_icon_set)
    }

    /**
     * A missing FLOAT key gives a rating of 0, and a missing BOOLEAN key hides the rating bar,
     * since getBoolean defaults to false.
     */
    private fun setRatingCommentArcticle(bundle: Bundle) {
        val visible = bundle.getBoolean("BOOLEAN")
        ratingBar2.rating = bundle.getFloat("FLOAT", 0f)
        ratingBar2.visible(visible)
        comments_count.text = bundle.getString("COMMENT_TEXT")
        art_number_text.text = bundle.getString("ARCTICLE_NUMBER")
    }

    /**
     * PARAMS_1 holds the current price and PARAMS_2 the price shown struck through. PARAMS_4 shows
     * or hides both discount views together, and they stay hidden when the key is absent.
     */
    private fun setPriceDiscountParams(bundle: Bundle) {
        product_price.text = bundle.getString("PARAMS_1")
        product_discount_price.text = bundle.getString("PARAMS_2")
        discount_percent_text.text = bundle.getString("PARAMS_3")

        product_discount_price.visible(bundle.getBoolean("PARAMS_4"))
        discount_percent_text.visible(bundle.getBoolean("PARAMS_4"))

        // Old price is shown struck through
        product_discount_price.paintFlags = product_discount_price.paintFlags or STRIKE_THRU_TEXT_FLAG
    }

    private fun setCharsAdapter() {
        // Repeated events reuse the existing adapter and only reattach it, so rows already set are
        // kept.
        if (!::charsAdapter.isInitialized) charsAdapter = TitleDescAdapter(requireContext())
        desc_list.adapter = charsAdapter
    }

    private fun setCharsList(list: List<TitleDesc>) {
        charsAdapter.setData(list)
    }

    /**
     * Clearing first stops repeated events from stacking spacings. The decoration takes itemCount
     * at this moment, so a list set later is not reflected until this event fires again.
     */
    private fun setCharsDecor() {
        desc_list.clearItemDecorations()
        desc_list.addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                charsAdapter.itemCount
            )
        )
    }

    private fun setFullCharsAdapter() {
        if (!::fullCharsAdapter.isInitialized) fullCharsAdapter = FullDetailDescAdapter(requireContext())
        full_desc_list.adapter = fullCharsAdapter
    }

    private fun setFullCharsList(list: List<TitleDesc>) {
        fullCharsAdapter.setData(list)
    }

    /**
     * Same steps as setCharsDecor, for the full list, using fullCharsAdapter's item count at call
     * time.
     */
    private fun setFullCharsDecor() {
        full_desc_list.clearItemDecorations()
        full_desc_list.addItemDecoration(
            VerticalListItemDecoration(resources.getDimension(R.dimen._5sdp).toInt(), fullCharsAdapter.itemCount)
        )
    }

    /**
     * Reads NAME, ACTUAL_PRICE, IMAGE and the starting count from the bundle; a missing count
     * starts the counter at 0. Each call builds a new sheet and stores it in btsDialog.
     */
    private fun showBasketAddDialog(bundle: Bundle) {
        val view = layoutInflater.inflate(R.layout.bottom_sheet_add_to_basket, null)
        val name = bundle.getString("NAME")
        val actPrice = bundle.getString("ACTUAL_PRICE")
        val image = bundle.getString("IMAGE")
        val count = bundle.getInt("BUNDLE_INT")

        btsDialog = BottomSheetDialog(requireContext())
        btsDialog?.let {
            it.setContentView(view)
            // A tap anywhere on the sheet's root view closes it, as ivClose does.
            view.setOnClickListener { _ -> it.dismiss() }
            it.show()

            Picasso.get().load(image)
                .error(R.drawable.ic_error)
                .into(view.findViewById<ImageView>(R.id.ivProductIcon))

            view.findViewById<TextView>(R.id.tvProductName).text = name
            view.findViewById<TextView>(R.id.tvPrice).text = actPrice

            val counterView = view.findViewById<CounterView>(R.id.counter_view)
            counterView.count = count
            // Plus and minus change only the local counter; the view model sees the count only
            // when the add button is pressed.
            counterView.setOnCountChangedCallback(object: CounterView.CountChangedListener {
                override fun onPlus() { counterView.plus() }
                override fun onMinus() { counterView.minus() }
            })

            view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {_ ->
                it.dismiss()
            }

            // The sheet stays open after this call; it closes when the view model emits a new
            // basket state.
            view.findViewById<Button>(R.id.btn_add_basket_item).setOnClickListener { _ ->
                viewModel.addItemToBasket(counterView.count)
            }

        }
    }

    /**
     * The dialog view is inflated without a parent because AlertDialog attaches it to its own
     * container.
     */
    @SuppressLint("InflateParams")
    private fun showProductEstimateDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_estimate_product, null)

        builder.setView(view)
        val alertDialog = builder.create()

        val srbStar = view.findViewById<SvgRatingBar>(R.id.srb_star)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)

        // Sends the star rating chosen in the SvgRatingBar to the view model, then closes the
        // dialog.
        view.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            viewModel.onSendReviewBtnClicked(srbStar.rating)
            alertDialog.dismiss()
        }

        tvCancel.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Replaces fragment_container with a new BasketFragment and adds the change to the back stack,
     * so pressing back returns to this screen.
     */
    private fun openBasket() {
        val fragment = BasketFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment, fragment.fragmentMainTag
        )
    }

    companion object {
        /**
         * Stores args as the fragment's arguments, which Android keeps when it recreates the
         * fragment.
         */
        fun newInstance(args: Bundle): ProductDetailFragment {
            return ProductDetailFragment().apply { arguments = args }
        }
    }

}
