/*
 * A home screen that mostly renders what its view model tells it to show. The view model sends
 * events through many LiveData streams, and each observer turns one event into one UI change: a
 * visibility toggle, adapter setup, list data, spacing, a bottom sheet or navigation to another
 * fragment. User input goes the other way, since initController and the text watcher pass edits,
 * focus, filter, refresh and cancel actions to the view model. Search typing is debounced through
 * a shared Timer, so the view model only gets the text after typing pauses for delayTime. The
 * three list adapters are created once and then reused, so an adapter's setup event must come
 * before any list, spacing or item-update event that reads its lateinit field.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.bottom_sheet_add_to_basket.view.*
import kotlinx.android.synthetic.main.fragment_home.*
import okhttp3.RequestBody
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.HorizontalListItemDecoration
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.BannerAdapter
import thousand.group.alcovitamobile.global_utils.adapters.HomeCategoriesAdapter
import thousand.group.alcovitamobile.global_utils.adapters.SearchProductAdapterR
import thousand.group.alcovitamobile.global_utils.adapters.SectionAdapter
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.global_utils.helpers.ItemSnapHelper
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.SearchFilterParams
import thousand.group.alcovitamobile.models.global.Section
import thousand.group.alcovitamobile.views.main.view_model.HomeViewModel

class HomeFragment : BaseFragment<HomeViewModel>(HomeViewModel::class) {
    override var layoutResId: Int = R.layout.fragment_home

    /**
     * The tag is a JSON string that MainFragmentHelper builds from this fragment's own tag and a
     * color resource. Navigation elsewhere in this class passes each target fragment's
     * fragmentMainTag as its back-stack tag in the same way.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(
            fragmentTag,
            0,
            true,
            R.color.strongPink
        )
    )

    private var bannerAdapter: BannerAdapter? = null

    /**
     * Holds the filter dialog shown most recently. Each openFilterFragment overload replaces it,
     * and openSearchBottomFragment dismisses it before navigating away.
     */
    private var filterFragment: FilterProductsFragment? = null

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Every stream first drops the observers owned by this fragment and then observes again.
     * Calling this method more than once therefore leaves one observer per stream, instead of
     * stacking copies that would run each action twice. Every observer ignores null values.
     */
    override fun initLiveData() {
        with(viewModel) {
            ldSetLayoutsVisibilityState.removeObservers(this@HomeFragment)
            // The pair's first value shows or hides the home layout, and its second value does the
            // same for the search layout. For example, (false, true) hides home and shows search.
            ldSetLayoutsVisibilityState.observe(this@HomeFragment, {
                it?.let {
                    inc_home.visible(it.first)
                    inc_search.visible(it.second)
                }
            })
            openFilterFragmentL.removeObservers(this@HomeFragment)
            openFilterFragmentL.observe(this@HomeFragment, {
                it?.let {
                    openFilterFragment(it)
                }
            })
            openFilterFragmentLWithoutData.removeObservers(this@HomeFragment)
            // Only the arrival of a non-null value matters here, not its content. The filter
            // dialog opens with null params, unlike openFilterFragmentL above, which passes its
            // params on.
            openFilterFragmentLWithoutData.observe(this@HomeFragment, {
                it?.let {
                    openFilterFragment(null)
                }
            })
            openDetailFragmentL.removeObservers(this@HomeFragment)
            openDetailFragmentL.observe(this@HomeFragment, {
                it?.let {
                    openDetailFragment(it)
                }
            })
            ldOpenBannerDetail.removeObservers(this@HomeFragment)
            ldOpenBannerDetail.observe(this@HomeFragment, {
                it?.let {
                    val fragment = BannerDetailFragment.newInstance(it)
                    getSupportFragmentManager().replaceFragmentWithBackStack(R.id.fragment_container, fragment, fragment.fragmentMainTag)
                }
            })
            setFilterVisibleL.removeObservers(this@HomeFragment)
            setFilterVisibleL.observe(this@HomeFragment, {
                it?.let {
                    filter_ic.visible(it)
                }
            })
            showSwipeLV.removeObservers(this@HomeFragment)
            showSwipeLV.observe(this@HomeFragment, {
                it?.let {
                    showSwipe(it)
                }
            })
            lvSetModelFavouriteParams.removeObservers(this@HomeFragment)
            // The triple goes to the sections adapter unchanged, in the same (section position,
            // item position, model) order that the adapter's callbacks report.
            lvSetModelFavouriteParams.observe(this@HomeFragment, {
                it?.let {
                    sectionsAdapter.updateItem(it.first, it.second, it.third)
                }
            })
            lvSetSearchModelFavouriteParams.removeObservers(this@HomeFragment)
            lvSetSearchModelFavouriteParams.observe(this@HomeFragment, {
                it?.let {
                    searchAdapter.updateItem(it.first, it.second)
                }
            })

            ldOnSuccessBasket.removeObservers(this@HomeFragment)
            // The updated item is redrawn first, and then the add-to-basket sheet is closed. If no
            // sheet was ever shown, btsDialog is null and only the item update happens.
            ldOnSuccessBasket.observe(this@HomeFragment, {
                it?.let {
                    sectionsAdapter.updateItem(it.first, it.second, it.third)
                    btsDialog?.dismiss()
                }
            })

            ldOnSearchSuccessBasket.removeObservers(this@HomeFragment)
            ldOnSearchSuccessBasket.observe(this@HomeFragment, {
                it?.let {
                    searchAdapter.updateItem(it.first, it.second)
                    btsDialog?.dismiss()
                }
            })

            setSectionAdapterL.removeObservers(this@HomeFragment)
            // This must arrive before setSectionsItemsListL, setSectionDecorationL and any item
            // update. Those read sectionsAdapter, which is lateinit and throws if it has not been
            // created yet.
            setSectionAdapterL.observe(this@HomeFragment, {
                it?.let {
                    setSectionAdapter(it)
                }
            })

            setSectionsItemsListL.removeObservers(this@HomeFragment)
            setSectionsItemsListL.observe(this@HomeFragment, {
                it?.let {
                    setSectionsList(it)
                }
            })

            setSectionDecorationL.removeObservers(this@HomeFragment)
            // This should follow the list event, because the spacing is built from the adapter's
            // item count at the time of the call.
            setSectionDecorationL.observe(this@HomeFragment, {
                it?.let {
                    setSectionDecor()
                }
            })

            ldShowBottomSheetAddBasket.removeObservers(this@HomeFragment)
            ldShowBottomSheetAddBasket.observe(this@HomeFragment, {
                it?.let {
                    showBasketAddDialog(it)
                }
            })

            ldSetLogoVisibility.removeObservers(this@HomeFragment)
            ldSetLogoVisibility.observe(this@HomeFragment, {
                it?.let {
                    ctl_logo.visible(it)
                }
            })

            ldSetCancelTextVisibility.removeObservers(this@HomeFragment)
            ldSetCancelTextVisibility.observe(this@HomeFragment, {
                it?.let {
                    cancel_text.visible(it)
                }
            })

            ldSetSearchText.removeObservers(this@HomeFragment)
            // Programmatic text replacement does not start a search. Any pending debounced search
            // is cancelled, and the watcher is detached while setText runs and then reattached.
            // The cancelled Timer stays unusable until the next user edit, because
            // afterTextChanged creates a fresh one.
            ldSetSearchText.observe(this@HomeFragment, {
                it?.let {
                    timer.cancel()
                    timer.purge()
                    search_filter_edit_text.removeTextChangedListener(
                        textChangedListener
                    )
                    search_filter_edit_text.setText(it)
                    search_filter_edit_text.addTextChangedListener(
                        textChangedListener
                    )
                }
            })

            ldSetSearchAdapter.removeObservers(this@HomeFragment)
            ldSetSearchAdapter.observe(this@HomeFragment, {
                it?.let {
                    setSearchAdapter(it)
                }
            })
            ldSetSearchList.removeObservers(this@HomeFragment)
            ldSetSearchList.observe(this@HomeFragment, {
                it?.let {
                    setSearchList(it)
                }
            })

            ldSetSearchDecor.removeObservers(this@HomeFragment)
            ldSetSearchDecor.observe(this@HomeFragment, {
                it?.let {
                    setSearchListDecoration()
                }
            })

            ldShowSearchBottomProgress.removeObservers(this@HomeFragment)
            ldShowSearchBottomProgress.observe(this@HomeFragment, {
                it?.let {
                    showBottomProgress(it)
                }
            })

            showNothingTextLV.removeObservers(this@HomeFragment)
            showNothingTextLV.observe(this@HomeFragment, {
                it?.let {
                    showEmptyText(it)
                }
            })

            ldClearSearchData.removeObservers(this@HomeFragment)
            ldClearSearchData.observe(this@HomeFragment, {
                it?.let {
                    clearSearchData()
                }
            })

            ldShowSearchBottomFragment.removeObservers(this@HomeFragment)
            // The value is a map of multipart request bodies that is handed straight to
            // SearchResultFragment.
            ldShowSearchBottomFragment.observe(this@HomeFragment, {
                it?.let {
                    openSearchBottomFragment(it)
                }
            })
            ldResetPaginationListItem.removeObservers(this@HomeFragment)
            // This redraws a single search result in place, for example to reset one item's state,
            // without reloading the list.
            ldResetPaginationListItem.observe(this@HomeFragment, {
                it?.let {
                    Log.i(fragmentTag, "ldResetPaginationListItem")
                    searchAdapter.updateItem(it.first, it.second)
                }
            })
            ldResetSectionListItem.removeObservers(this@HomeFragment)
            ldResetSectionListItem.observe(this@HomeFragment, {
                it?.let {
                    Log.i(fragmentTag, "ldResetSectionListItem")
                    sectionsAdapter.updateItem(it.first, it.second, it.third)
                }
            })
            ldOpenBasketPage.removeObservers(this@HomeFragment)
            ldOpenBasketPage.observe(this@HomeFragment, {
                it?.let {
                    openBasket()
                }
            })
            ldClearSearchEditTextFocus.removeObservers(this@HomeFragment)
            ldClearSearchEditTextFocus.observe(this@HomeFragment, {
                it?.let {
                    search_filter_edit_text.clearFocus()
                }
            })
            ldSetHomeCatsAdapter.removeObservers(this@HomeFragment)
            ldSetHomeCatsAdapter.observe(this@HomeFragment, {
                it?.let {
                    setHomeCatAdapter()
                }
            })
            ldSetHomeCatsDecoration.removeObservers(this@HomeFragment)
            ldSetHomeCatsDecoration.observe(this@HomeFragment, {
                it?.let {
                    setHomeCatDecor()
                }
            })
            ldSetHomeCatsList.removeObservers(this@HomeFragment)
            ldSetHomeCatsList.observe(this@HomeFragment, {
                it?.let {
                    setHomeCatList(it)
                }
            })
            ldOpenFilterHomeCat.removeObservers(this@HomeFragment)
            // This reuses the pair-based openFilterFragment overload, so a selected home category
            // opens the filter dialog with that category and its position.
            ldOpenFilterHomeCat.observe(this@HomeFragment, {
                it?.let {
                    openFilterFragment(it)
                }
            })
        }
    }

    /**
     * Listeners are attached here once the views exist. The text watcher is the same object that
     * the ldSetSearchText observer detaches and reattaches.
     */
    override fun initController() {
        with(viewModel) {
            search_filter_edit_text.addTextChangedListener(textChangedListener)
            // Both gaining and losing focus are reported, and the view model uses the flag to
            // decide what to show.
            search_filter_edit_text.setOnFocusChangeListener { view, hasFocus ->
                this.onSearchFocused(hasFocus)
            }
            filter_ic.setOnClickListener {
                this.onFilterBtnClicked()
            }
            swipe_refresh_layout.setOnRefreshListener {
                this.onSwipeRefresh()
            }
            cancel_text.setOnClickListener {
                this.onCancelTextClicked()
            }
        }
    }

    /**
     * Created lazily by setSectionAdapter. Any method that uses it before that call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var sectionsAdapter: SectionAdapter
    private fun setSectionAdapter(isNotEmptyToken: Boolean) {
        // isNotEmptyToken only takes effect when the adapter is first built. Later calls reattach
        // the existing adapter and ignore the new flag.
        if (!::sectionsAdapter.isInitialized) {
            sectionsAdapter = SectionAdapter(
                isNotEmptyToken,
                { sectionPosition, itemPosition, model ->
                    viewModel.onSectionItemDetailClicked(sectionPosition, itemPosition, model)
                },
                { sectionPosition, itemPosition, model ->
                    viewModel.onItemFavouriteClicked(sectionPosition, itemPosition, model)
                },
                { sectionPosition, itemPosition, model ->
                    viewModel.onItemBasketClicked(sectionPosition, itemPosition, model)
                },
                { _, section ->
                    viewModel.openSection(section)
                }
            )
        }
        // The adapter is reattached on every call, so a recreated RecyclerView gets the existing
        // adapter back with its data.
        sections_list.adapter = sectionsAdapter
    }

    private fun setSectionsList(list: List<Section>) {
        sectionsAdapter.setData(list)
    }

    private fun setSectionDecor() {
        // Old decorations are cleared first, because each call adds a new one and the spacing
        // would otherwise stack. The decoration receives the item count as it is now, so calling
        // this before setData uses the old count.
        sections_list.clearItemDecorations()
        sections_list.addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                sectionsAdapter.itemCount
            )
        )
    }

    /**
     * Both overloads build a new FilterProductsFragment and show it as a dialog. This one takes
     * optional search params, and the one further down takes a position and category pair.
     */
    private fun openFilterFragment(filterParams: SearchFilterParams?) {
        filterFragment = FilterProductsFragment.newInstance(filterParams)
        filterFragment?.show(getSupportFragmentManager(), filterFragment?.fragmentMainTag)
    }

    private fun openDetailFragment(bundle: Bundle) {
        val fragment = ProductDetailFragment.newInstance(bundle)
        getSupportFragmentManager()
            .replaceFragmentWithBackStack(
                R.id.fragment_container,
                fragment,
                fragment.fragmentMainTag
            )
    }

    private fun showSwipe(show: Boolean) {
        swipe_refresh_layout.isRefreshing = show
    }

    /**
     * Keeps only the latest basket sheet, so the basket success observers can close it once the
     * view model confirms the add.
     */
    private var btsDialog: BottomSheetDialog? = null
    private fun showBasketAddDialog(bundle: Bundle) {
        // Inflated with no parent, since the dialog supplies the container through setContentView.
        val view = layoutInflater.inflate(R.layout.bottom_sheet_add_to_basket, null)
        // The keys must match what the view model puts in the bundle. A missing string key gives
        // null, and a missing "BUNDLE_INT" gives a count of 0.
        val name = bundle.getString("NAME")
        val actualPrice = bundle.getString("ACTUAL_PRICE")
        val image = bundle.getString("IMAGE")
        val count = bundle.getInt("BUNDLE_INT")
        val bsDialog = BottomSheetDialog(requireContext())
        btsDialog = bsDialog
        bsDialog.setContentView(view)
        // A tap anywhere on the sheet's root view closes it, in the same way as the close icon
        // below.
        view.setOnClickListener {
            bsDialog.dismiss()
        }
        // The sheet is shown before the image arrives. Picasso loads the image asynchronously and
        // shows ic_launcher if the load fails.
        bsDialog.show()
        Picasso.get()
            .load(image)
            .error(R.drawable.ic_launcher)
            .into(view.sft_product_image)
        view.txt_product_name.text = name
        view.txt_actual_price.text = actualPrice
        view.counter_view.count = count
        // The counter only changes through this callback, since plus and minus are forwarded
        // straight back to the counter view itself.
        view.counter_view.setOnCountChangedCallback(object : CounterView.CountChangedListener {
            override fun onPlus() {
                view.counter_view.plus()
            }

            override fun onMinus() {
                view.counter_view.minus()
            }
        })
        view.ivClose.setOnClickListener {
            bsDialog.dismiss()
        }
        view.btn_add_basket_item.setOnClickListener {
            // Sends the counter's current value. The sheet stays open until ldOnSuccessBasket or
            // ldOnSearchSuccessBasket arrives and dismisses it.
            viewModel.addItemToBasket(view.counter_view.count)
        }
    }

    internal lateinit var searchAdapter: SearchProductAdapterR
    /**
     * Same create-once pattern as setSectionAdapter. The search adapter's callbacks cover item
     * detail, loading the next page, empty-state visibility, favourites and basket clicks.
     */
    private fun setSearchAdapter(isNotEmptyToken: Boolean) {
        if (!::searchAdapter.isInitialized) {
            searchAdapter = SearchProductAdapterR(
                isNotEmptyToken,
                { position, model ->
                    viewModel.onSearchItemDetailClicked(position, model)
                },
                {
                    // Called by the adapter when more results are needed, so the view model loads
                    // the next page and later delivers it through ldSetSearchList.
                    viewModel.loadNextPage()
                },
                { show ->
                    showEmptyText(show)
                },
                { position, model ->
                    viewModel.onItemFavouriteClicked(position, model = model)
                },
                { position, model ->
                    viewModel.onItemBasketClicked(position, model = model)
                }
            )
        }
        result_list.adapter = searchAdapter
    }

    internal lateinit var homeCatsAdapter: HomeCategoriesAdapter
    private fun setHomeCatAdapter() {
        if (!::homeCatsAdapter.isInitialized) {
            // The adapter reports (model, position), and the view model takes them in the reverse
            // order, (position, model).
            homeCatsAdapter = HomeCategoriesAdapter { model, position ->
                viewModel.onHomeCatItemSelected(position, model)
            }
        }
        rcv_home_cats.adapter = homeCatsAdapter
        // A snap helper is attached so the horizontal category row settles on one item after a
        // fling.
        ItemSnapHelper().attachToRecyclerView(rcv_home_cats)
    }

    private fun setSearchList(list: List<Product>) {
        searchAdapter.setData(list)
    }

    private fun setHomeCatList(list: List<Category>) {
        homeCatsAdapter.setData(list)
    }

    private fun setSearchListDecoration() {
        result_list.clearItemDecorations()
        // This decoration uses the same spacing rule as setSectionDecor: old spacing is cleared,
        // and the search adapter's current item count is used.
        result_list.addItemDecoration(
            VerticalListItemDecoration(
                requireContext().resources.getDimension(R.dimen._5sdp).toInt(),
                searchAdapter.itemCount
            )
        )
    }

    private fun setHomeCatDecor() {
        rcv_home_cats.clearItemDecorations()
        rcv_home_cats.addItemDecoration(
            HorizontalListItemDecoration(
                requireContext().resources.getDimension(R.dimen._5sdp).toInt(),
                homeCatsAdapter.itemCount
            )
        )
    }

    private fun showEmptyText(show: Boolean) {
        // The empty text and the result list are always opposites, so showing "nothing found"
        // hides the list and the other way round.
        nothing_found_text.visible(show)
        result_list.visible(show.not())
    }

    private fun showBottomProgress(show: Boolean) {
        Log.i("TEST_SWIPE", "showBottomProgressLV -> show: $show")
        bottom_progress.visible(show)
    }

    private fun clearSearchData() {
        searchAdapter.clearData()
    }

    private fun openSearchBottomFragment(searchFilterParams: Map<String, RequestBody>) {
        // Closes any open filter dialog before replacing the content. The call is skipped if no
        // filter dialog has been shown.
        filterFragment?.dismiss()
        val fragment = SearchResultFragment.newInstance(searchFilterParams)
        getSupportFragmentManager()
            .replaceFragmentWithBackStack(
                R.id.fragment_container,
                fragment,
                fragment.fragmentMainTag
            )
    }

    private fun openBasket() {
        val fragment = BasketFragment.newInstance()
        getSupportFragmentManager()
            .replaceFragmentWithBackStack(
                R.id.fragment_container,
                fragment,
                fragment.fragmentMainTag
            )
    }

    private fun openFilterFragment(pair: Pair<Int, Category>) {
        filterFragment = FilterProductsFragment.newInstance(pair)
        filterFragment?.show(getSupportFragmentManager(), filterFragment?.fragmentMainTag)
    }

    //Search part
    private val textChangedListener = object : TextWatcher {
        // Debounce: each edit cancels the pending task and schedules a new one delayTime later. A
        // cancelled Timer cannot schedule again, so a fresh one is created. For example, typing
        // "wine" quickly leaves only the task scheduled after the final "e", and it fires 1000 ms
        // later on the Timer's background thread.
        override fun afterTextChanged(s: Editable?) {
            timer.cancel()
            timer.purge()
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    s?.let {
                        // The view model first gets the raw text and then the trimmed text as a
                        // search action. For example, "  wine " is sent as-is and then as "wine".
                        viewModel.onSearchTextChanged(it.toString())
                        viewModel.onSearchActionBtnClicked(
                            s.trim().toString()
                        )
                    }
                }
            }, delayTime)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
    /**
     * Shared by the text watcher and the ldSetSearchText observer, and replaced on every edit.
     */
    internal var timer = Timer()
    internal val delayTime: Long = 1000 // 1000 Millisecond == 1 second

    companion object {
        /**
         * The id is stored under "BUNDLE_INT" only when it is not null. Otherwise the fragment
         * gets an empty arguments bundle.
         */
        fun newInstance(webViewId: Long? = null): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            webViewId?.let {
                bundle.putLong("BUNDLE_INT", webViewId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
