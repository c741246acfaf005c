/*
 * Shows the products found by a search and lets the user open a product, mark it as a favourite or
 * add it to the basket. Nearly all screen changes come from LiveData streams in
 * SearchResultViewModel, observed in initLiveData. User actions from list rows, the back controls
 * and the bottom sheet go back to the view model, which answers through those same streams. The
 * adapter is created lazily by setSearchAdapter, so the list and decoration handlers need
 * setAdapterLV to have emitted first.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.removeFragmentByTag
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.extentions.toHashMap
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.SearchProductAdapterR
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.view_model.SearchResultViewModel

class SearchResultFragment :
    BaseFragment<SearchResultViewModel>(SearchResultViewModel::class) {

    companion object {
        /**
         * The filter map is converted with toHashMap and stored as a serializable under
         * "BUNDLE_MODEL", so it lives in the fragment arguments; nothing in this class reads it
         * back.
         */
        fun newInstance(searchFilterParams: Map<String, RequestBody>): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_MODEL", searchFilterParams.toHashMap())
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Used as the log tag for the adapter, empty-state and list messages below.
         */
        val okTag = "OkHttp"
    }

    /**
     * Holds the most recent add-to-basket sheet so the ldOnSuccessBasket observer can dismiss it;
     * it is null until the first sheet is shown and is replaced on each showBasketAddDialog call.
     */
    private var btsDialog: BottomSheetDialog? = null

    override var layoutResId: Int = R.layout.fragment_search_result
    /**
     * The JSON tag built here is what ldClosePage uses to find and remove this fragment.
     */
    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(
                fragmentTag,
                0,
                true,
                R.color.strongPink
            )
        )

    override fun initLiveData() {
        viewModel.apply {
            // Every stream is cleared before it is observed, so calling initLiveData more than
            // once does not stack duplicate observers that would apply the same update twice.
            lvSetModelFavouriteParams.removeObservers(this@SearchResultFragment)
            lvSetModelFavouriteParams.observe(
                this@SearchResultFragment,
                {
                    if (it != null) {
                        // The pair's first and second values go straight to adapter.updateItem, so
                        // a single row is refreshed instead of the whole list.
                        adapter.updateItem(it.first, it.second)
                    }
                }
            )
            ldOnSuccessBasket.removeObservers(this@SearchResultFragment)
            ldOnSuccessBasket.observe(
                this@SearchResultFragment,
                {
                    if (it != null) {
                        adapter.updateItem(it.first, it.second)
                        // The sheet closes only once the view model reports success; if no sheet
                        // was ever shown, btsDialog is null and this does nothing.
                        btsDialog?.dismiss()
                    }
                }
            )
            setAdapterLV.removeObservers(this@SearchResultFragment)
            setAdapterLV.observe(
                this@SearchResultFragment,
                {
                    // The flag matters only on the first emission, because it is passed to the
                    // adapter constructor and later emissions just reattach the existing adapter.
                    it?.let { isNotEmpty ->
                        setSearchAdapter(isNotEmpty)
                    }
                }
            )
            setListLV.removeObservers(this@SearchResultFragment)
            setListLV.observe(
                this@SearchResultFragment,
                {
                    // setSearchList uses the lateinit adapter, so an emission here before
                    // setAdapterLV has emitted throws UninitializedPropertyAccessException.
                    it?.let { products ->
                        setSearchList(products)
                    }
                }
            )
            setDecorL.removeObservers(this@SearchResultFragment)
            setDecorL.observe(
                this@SearchResultFragment,
                {
                    it?.let {
                        // The emitted value is ignored; any non-null value rebuilds the item
                        // spacing.
                        setSearchListDecoration()
                    }
                }
            )
            showBottomProgressLV.removeObservers(this@SearchResultFragment)
            showBottomProgressLV.observe(
                this@SearchResultFragment,
                {
                    it?.let { show ->
                        showBottomProgress(show)
                    }
                }
            )
            showNothingTextLV.removeObservers(this@SearchResultFragment)
            showNothingTextLV.observe(
                this@SearchResultFragment,
                {
                    it?.let { show ->
                        showEmptyText(show)
                    }
                }
            )
            ldShowBottomSheetAddBasket.removeObservers(this@SearchResultFragment)
            ldShowBottomSheetAddBasket.observe(
                this@SearchResultFragment,
                { bundle ->
                    bundle?.let { showBasketAddDialog(it) }
                }
            )
            openDetailFragmentL.removeObservers(this@SearchResultFragment)
            openDetailFragmentL.observe(
                this@SearchResultFragment,
                { bundle ->
                    bundle?.let { openDetailFragment(it) }
                }
            )
            ldResetPaginationListItem.removeObservers(this@SearchResultFragment)
            ldResetPaginationListItem.observe(
                this@SearchResultFragment,
                { pair ->
                    pair?.let { adapter.updateItem(it.first, it.second) }
                }
            )
            ldClosePage.removeObservers(this@SearchResultFragment)
            ldClosePage.observe(
                this@SearchResultFragment,
                { unit ->
                    if (unit != null) {
                        // The page closes by removing this fragment by its own tag rather than by
                        // popping the back stack.
                        supportFragmentManager.removeFragmentByTag(
                            fragmentMainTag
                        )
                    }
                }
            )
            ldOpenBasketPage.removeObservers(this@SearchResultFragment)
            ldOpenBasketPage.observe(
                this@SearchResultFragment,
                { unit ->
                    if (unit != null) {
                        openBasket()
                    }
                }
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initController() {
        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            // The icon goes through the activity's back handling, which reaches the callback
            // registered below, so both back paths end in viewModel.onBackPressClicked.
            requireActivity().onBackPressed()
        }
        // Registered with this fragment as lifecycle owner and enabled from the start, so while
        // the fragment is started, back presses go to the view model instead of the default back
        // stack pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onBackPressClicked()
                }
            }
        )
    }

    private lateinit var adapter: SearchProductAdapterR

    private fun setSearchAdapter(isNotEmptyToken: Boolean) {
        Log.i(okTag, "setSearchAdapter")
        // The adapter is created once; later calls only reattach it to the list
        if (!::adapter.isInitialized) {
            // The five lambdas, in order, handle a detail click, a request for the next page, an
            // empty-state toggle from the adapter, a favourite click and a basket click.
            adapter = SearchProductAdapterR(
                isNotEmptyToken,
                { index, model ->
                    viewModel.onItemDetailClicked(index, model)
                },
                {
                    viewModel.loadNextPage()
                },
                {
                    showEmptyText(it)
                },
                { index, model ->
                    viewModel.onItemFavouriteClicked(index, model)
                },
                { index, model ->
                    viewModel.onItemBasketClicked(index, model)
                }
            )
        }
        // The adapter is set again on every call, so a recreated view gets the existing adapter
        // and its loaded data.
        requireView().findViewById<RecyclerView>(R.id.result_list).setAdapter(adapter)
    }

    private fun showEmptyText(show: Boolean) {
        Log.i(okTag, "showEmptyText -> show Empty: $show")
        requireView().findViewById<TextView>(R.id.nothing_found_text).visible(show)
        // The empty text and the list are kept mutually exclusive: exactly one of them is visible.
        requireView().findViewById<RecyclerView>(R.id.result_list).visible(!show)
    }

    private fun setSearchList(list: List<Product>) {
        Log.i(okTag, "setSearchList -> list: $list")
        adapter.setData(list)
    }

    private fun setSearchListDecoration() {
        // Old decorations are cleared first; otherwise each emission would add another spacing
        // layer. The item count is read when the decoration is built, so it must be rebuilt when
        // the count changes.
        requireView().findViewById<RecyclerView>(R.id.result_list).clearItemDecorations()
        requireView().findViewById<RecyclerView>(R.id.result_list).addItemDecoration(
            VerticalListItemDecoration(
                requireContext().resources.getDimension(R.dimen._5sdp).toInt(),
                adapter.itemCount
            )
        )
    }

    private fun showBottomProgress(show: Boolean) {
        Log.i("TEST_SWIPE", "showBottomProgressLV -> show: $show")
        requireView().findViewById<ProgressBar>(R.id.bottom_progress).visible(show)
    }

    private fun showBasketAddDialog(bundle: Bundle) {
        // The view is inflated without a parent because the dialog becomes its container through
        // setContentView.
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_add_to_basket, null)
        val productName = bundle.getString("NAME")
        val actualPrice = bundle.getString("ACTUAL_PRICE")
        val imageUri = bundle.getString("IMAGE")
        // getInt returns 0 when "BUNDLE_INT" is missing, so the counter then starts at zero.
        val initQuantity = bundle.getInt("BUNDLE_INT")

        btsDialog = BottomSheetDialog(requireContext())
        btsDialog?.apply {
            setContentView(bottomSheetView)
            // A tap on the sheet root that no child view consumes closes the sheet.
            bottomSheetView.setOnClickListener {
                dismiss()
            }
            show()
            bottomSheetView.findViewById<ImageView>(R.id.item_image).apply {
                // If loading the image fails, Picasso shows the launcher icon instead.
                Picasso.get().load(imageUri).error(R.drawable.ic_launcher).into(this)
            }
            bottomSheetView.findViewById<TextView>(R.id.item_name).text = productName
            bottomSheetView.findViewById<TextView>(R.id.item_price).text = actualPrice
            bottomSheetView.findViewById<CounterView>(R.id.counter_view).apply {
                // The starting count is set before the listener is attached.
                count = initQuantity
                setOnCountChangedCallback(object : CounterView.CountChangedListener {
                    override fun onPlus(){
                        // CounterView reports presses through this callback, and the callback
                        // changes the count by calling the view's own plus and minus.
                        plus()
                    }

                    override fun onMinus() {
                        minus()
                    }
                })
            }
            bottomSheetView.findViewById<ImageView>(R.id.close_image).setOnClickListener {
                dismiss()
            }
            bottomSheetView.findViewById<Button>(R.id.btn_add_basket_item).setOnClickListener {
                // The count is read when the button is pressed; the sheet stays open until
                // ldOnSuccessBasket reports success.
                viewModel.addItemToBasket(bottomSheetView.findViewById<CounterView>(R.id.counter_view).count)
            }
        }
    }

    private fun openDetailFragment(bundle: Bundle) {
        // The detail screen goes onto the back stack, so going back returns to these results.
        val detailFragment = ProductDetailFragment.newInstance(bundle)
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            detailFragment,
            detailFragment.fragmentMainTag
        )
    }

    private fun openBasket() {
        // The basket screen is opened the same way, replacing this one in fragment_container with
        // a back-stack entry.
        val basketFragment = BasketFragment.newInstance()
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            basketFragment,
            basketFragment.fragmentMainTag
        )
    }
}
