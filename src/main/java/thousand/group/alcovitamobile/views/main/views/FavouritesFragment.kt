/*
 * Shows the user's favourite products in a swipe-to-refresh list and sends every list action to
 * FavouritesViewModel, redrawing itself only when that view model's live data fires. The adapter
 * is created by the lvSetAdapter event and must exist before any list, decoration, delete or
 * update event arrives, because those handlers touch it directly. Item, favourite and basket
 * clicks go back to the view model, which answers with navigation, a quantity bottom sheet or a
 * row update. The open sheet is kept in btsDialog so that a successful basket add can close it.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.bottom_sheet_add_to_basket.view.*
import kotlinx.android.synthetic.main.fragment_favourites.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.FavouriteAdapter
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.view_model.FavouritesViewModel

class FavouritesFragment : BaseFragment<FavouritesViewModel>(FavouritesViewModel::class) {
    /**
     * Built from a MainFragmentHelper holding this fragment's tag and display settings; the detail
     * and basket screens pass their own such tags to the fragment manager.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(MainFragmentHelper(fragmentTag, 1, true, R.color.strongPink))

    override var layoutResId: Int = R.layout.fragment_favourites

    /**
     * Lateinit, so any handler that reaches it before setAdapter has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FavouriteAdapter

    /**
     * Null until the first quantity sheet is shown, then replaced by each new sheet.
     */
    private var btsDialog: BottomSheetDialog? = null

    /**
     * Every observer is removed before it is added again, so a repeated initLiveData call does not
     * register a duplicate that would handle each event twice.
     */
    override fun initLiveData() {
        //setAdapter
        viewModel.lvSetAdapter.removeObservers(this)
        viewModel.lvSetAdapter.observe(this, Observer { state->
            state?.let { setAdapter(it) }
        })

        //setList
        viewModel.lvSetList.removeObservers(this)
        viewModel.lvSetList.observe(this, Observer { listProduct ->
            listProduct?.let { setList(it) }
        })

        //setDecor
        viewModel.lvSetDecor.removeObservers(this)
        viewModel.lvSetDecor.observe(this, Observer {
            // Only a trigger: any non-null value rebuilds the decoration, whatever it holds.
            it?.let { setDecor() }
        })

        //setEmptyListText
        viewModel.lvSetEmptyList.removeObservers(this)
        viewModel.lvSetEmptyList.observe(this, Observer { state ->
            state?.let { showEmptyListText(it) }
        })

        //openDetailFragment
        viewModel.lvOpenDetailFragment.removeObservers(this)
        viewModel.lvOpenDetailFragment.observe(this, Observer { bundle ->
            bundle?.let { openDetailFragment(it) }
        })

        //setSwipeRefreshState
        viewModel.lvSetSwipeRefreshState.removeObservers(this)
        viewModel.lvSetSwipeRefreshState.observe(this, Observer { isRefresh ->
            isRefresh?.let { showSwipe(it) }
        })

        //deleteItem
        viewModel.lvDeleteItem.removeObservers(this)
        viewModel.lvDeleteItem.observe(this, Observer { position ->
            position?.let { adapter.deleteItem(it) }
        })

        //onSuccessBasket
        viewModel.ldOnSuccessBasket.removeObservers(this)
        viewModel.ldOnSuccessBasket.observe(this, Observer { pair ->
            pair?.let {
                // Updates the row named by the pair, then closes the quantity sheet if one was
                // opened.
                adapter.updateItem(pair.first,pair.second)
                btsDialog?.dismiss()
            }
        })

        //BottomSheet
        viewModel.ldShowBottomSheetAddBasket.removeObservers(this)
        viewModel.ldShowBottomSheetAddBasket.observe(this, Observer { bundle ->
            bundle?.let { showBasketAddDialog(it) }
        })

        //resetSectionListItem
        viewModel.ldResetSectionListItem.removeObservers(this)
        viewModel.ldResetSectionListItem.observe(this, Observer { pair ->
            pair?.let { adapter.updateItem(it.first,pair.second) }
        })

        //BasketPage
        viewModel.ldOpenBasketPage.removeObservers(this)
        viewModel.ldOpenBasketPage.observe(this, Observer {
            it?.let { openBasket() }
        })
    }

    override fun initController() {
        // view!! throws if this runs before the fragment's view exists.
        view!!.swipe_refresh_layout.setOnRefreshListener { viewModel.onSwipeRefresh() }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    private fun setAdapter(isNotEmptyToken: Boolean){
        // The adapter is built only once, so later calls keep the isNotEmptyToken from the first
        // call but still reattach the adapter to the list. The trailing lambda lets the adapter
        // switch the empty-list text by itself.
        if (!::adapter.isInitialized)
            adapter = FavouriteAdapter(isNotEmptyToken,
                { i, model -> viewModel.onItemDetailClicked(i, model) },
                { i, model -> viewModel.onFavouriteClicked(i, model) },
                { i, model -> viewModel.onItemBasketClicked(i, model) }
            ) { showEmptyListText(it) }

        view!!.favourite_list.adapter = adapter
    }

    private fun setList(list: List<Product>){
        Log.i(fragmentTag,"setList -> list: $list ")

        adapter.setData(list)
    }

    private fun setDecor(){
        view!!.favourite_list.clearItemDecorations()
        // Old decorations are cleared first so spacing is not added twice. The item count is read
        // now, so a changed list needs another lvSetDecor event to be spaced correctly.
        view!!.favourite_list.addItemDecoration(VerticalListItemDecoration(requireContext().resources.getDimension(R.dimen._5sdp).toInt(),adapter.itemCount))
    }

    private fun showEmptyListText(visible: Boolean){
        // The text and the list are shown in turn: true shows the text and hides the list.
        view!!.nothing_found_text.visible(visible)
        view!!.favourite_list.visible(!visible)
    }

    private fun openDetailFragment(bundle: Bundle) {
        val fragment = ProductDetailFragment.newInstance(bundle)
        getSupportFragmentManager().replaceFragmentWithBackStack(R.id.fragment_container,fragment,fragment.fragmentMainTag)
    }

    private fun showSwipe(show: Boolean){
        view!!.swipe_refresh_layout.isRefreshing = show
    }

    private fun showBasketAddDialog(bundle: Bundle){
        // Inflated with no parent because the dialog becomes its container.
        val layout = layoutInflater.inflate(R.layout.bottom_sheet_add_to_basket, null)

        val name = bundle.getString("NAME")
        val actualPrice = bundle.getString("ACTUAL_PRICE")
        val img = bundle.getString("IMAGE")
        // A missing key gives 0 here and null for the strings above.
        val defaultCount = bundle.getInt("BUNDLE_INT")

        btsDialog = BottomSheetDialog(requireContext())
        btsDialog?.let { dialog ->
            dialog.setContentView(layout)
            // A tap anywhere on the sheet's background dismisses it.
            layout.setOnClickListener { dialog.dismiss() }
            dialog.show()

            Picasso.get()
                .load(img)
                .error(R.drawable.ic_launcher)
                .into(layout.product_dialog_image)

            layout.product_dialog_name.text = name
            layout.product_dialog_actual_price.text = actualPrice
            layout.counter_view.count = defaultCount
            // The callback only forwards plus and minus to the counter, so the chosen amount stays
            // inside the view until the add button reads it.
            layout.counter_view.setOnCountChangedCallback(object: CounterView.CountChangedListener{
                override fun onPlus() {
                    layout.counter_view.plus()
                }

                override fun onMinus() {
                    layout.counter_view.minus()
                }
            })

            layout.product_dialog_exit.setOnClickListener { dialog.dismiss() }

            layout.btn_add_basket_item.setOnClickListener {
                // Only the chosen count is sent; the sheet stays open until ldOnSuccessBasket
                // dismisses it.
                viewModel.addItemToBasket(layout.counter_view.count)
            }
        }
    }

    private fun openBasket() {
        val fragment = BasketFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(R.id.fragment_container,fragment,fragment.fragmentMainTag)
    }

    companion object {
        /**
         * Arguments are an empty Bundle, so the fragment always has non-null arguments.
         */
        fun newInstance() = FavouritesFragment().apply { arguments = Bundle() }
    }
}
