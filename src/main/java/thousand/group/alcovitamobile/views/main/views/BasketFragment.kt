/*
 * Shows the shopping basket and forwards every user action to BasketViewModel, which answers
 * through the LiveData fields observed here. Swipe-to-refresh, the form-order button and the
 * adapter's delete, plus and minus callbacks all call the view model directly. The view model then
 * sends back commands to create the adapter, fill the list, add spacing, update or delete rows,
 * refresh totals, toggle the order button and the empty state, or open the order and product
 * detail screens. One lazily created adapter is shared by all of these list updates.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_basket.view.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.BasketAdapter
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.view_model.BasketViewModel

class BasketFragment : BaseFragment<BasketViewModel>(
    viewModelClass = BasketViewModel::class
) {

    override var layoutResId: Int = R.layout.fragment_basket
    /**
     * The tag is serialized from navigation settings: this screen uses bottom-nav position 2,
     * keeps the bottom bar shown and sets the status bar colour.
     */
    override var fragmentMainTag = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(
            fragmentTag = getFragmentTag(),
            bottomNavPosition = 2,
            isShowBottomNavBar = true,
            statusBarColor = R.color.strongPink
        )
    )

    /**
     * Only setAdapter creates this. setList, setDecor and the delete and update observers all read
     * it, so lvSetAdapter must emit before any of them, or the lateinit access throws.
     */
    private lateinit var adapter: BasketAdapter

    /**
     * Each observer is removed before it is added again, so running this more than once leaves one
     * observer per LiveData instead of stacking duplicates that would run every command twice.
     * Null emissions are skipped in every observer.
     */
    override fun initLiveData() {
        viewModel.lvSetAdapter.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                setAdapter()
            })
        }

        viewModel.lvSetList.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                setList(it)
            })
        }

        viewModel.lvSetDecor.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                setDecor()
            })
        }

        viewModel.lvSetSwipeState.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                // The emitted Boolean drives the refresh spinner; the fragment's view must exist
                // when this fires, or the !! throws.
                view!!.swipe_refresh_layout.isRefreshing = it
            })
        }

        viewModel.lvOnFormOrderBtnClicked.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                openFormOrderFragment(it)
            })
        }

        viewModel.openDetailFragmentL.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                openDetailFragment(it)
            })
        }

        viewModel.ldDeleteItem.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                adapter.deleteItem(it)
            })
        }

        viewModel.ldUpdateItem.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                // The pair carries both arguments for updateItem, first then second, in that
                // order.
                adapter.updateItem(it.first, it.second)
            })
        }

        viewModel.ldSetTotalCount.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                setTotalParams(it)
            })
        }

        viewModel.ldSetFormBtnEnabled.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                setFormBtnParams(it)
            })
        }

        viewModel.ldEmptyList.apply {
            removeObservers(this@BasketFragment)
            observe(this@BasketFragment, {
                it ?: return@observe
                isEmpty(it)
            })
        }
    }

    /**
     * Nothing is set up here; all view state arrives through the observers.
     */
    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initController() {
        view!!.swipe_refresh_layout.setOnRefreshListener {
            viewModel.onSwipeRefresh()
        }

        view!!.form_order_btn.setOnClickListener {
            viewModel.onFormOrderBtnClicked()
        }
    }

    private fun setAdapter() {
        // The check keeps a single adapter across repeated lvSetAdapter emissions, so a later
        // emission only reattaches it to basketsList and keeps its rows. The first callback
        // ignores item clicks; the last hands the adapter's list back so the view model can
        // recompute totals.
        if (!::adapter.isInitialized) {
            adapter = BasketAdapter(
                // item clicks are ignored in the basket
                { _, _ -> },
                { position, model -> viewModel.onDeleteItemClicked(position, model) },
                { position, model -> viewModel.onPlusBtnClicked(position, model) },
                { position, model -> viewModel.onMinusBtnClicked(position, model) },
                { list ->
                    viewModel.setTotalCount(list)
                }
            )
        }
        view!!.basketsList.adapter = adapter
    }

    private fun setList(list: List<Product>) {
        adapter.setData(list)
    }


    private fun setDecor() {
        // Old decorations are cleared first so a repeated lvSetDecor emission does not add spacing
        // on top of the previous spacing. The item count is read at this moment, so the decoration
        // holds the list size as it stands now.
        view!!.basketsList.clearItemDecorations()
        view!!.basketsList.addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(),
                adapter.itemCount
            )
        )
    }


    private fun openFormOrderFragment(bundle: Bundle) {
        val formFragment = FormOrderFragment.newInstance(bundle)
        // The screen replaces fragment_container and goes on the back stack, so Back returns to
        // the basket; the tag is the new fragment's own fragmentMainTag.
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            formFragment,
            formFragment.fragmentMainTag
        )
    }

    private fun openDetailFragment(bundle: Bundle) {
        val detailFragment = ProductDetailFragment.newInstance(bundle)
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            detailFragment,
            detailFragment.fragmentMainTag
        )
    }

    /**
     * Bundle.getString returns null for a missing key, which leaves that TextView blank.
     */
    private fun setTotalParams(bundle: Bundle) {
        view!!.product_count_title.text = bundle.getString("BASKET_TOTAL_COUNT")
        view!!.product_count_value.text = bundle.getString("BASKET_TOTAL_PRICE")
        view!!.delivery_value.text = bundle.getString("BASKET_DELIVERY_PRICE")
        view!!.sum_value.text = bundle.getString("BASKET_DELIVERY_TOTAL_PRICE")
    }

    /**
     * Exactly one of the empty-state text and the list is visible for a given flag.
     */
    private fun isEmpty(isEmpty: Boolean) {
        view!!.tv_nothing.visible(isEmpty)
        view!!.basketsList.visible(!isEmpty)
    }

    private fun setFormBtnParams(bundle: Bundle) {
        view!!.form_order_btn.apply {
            // Missing keys fall back to Bundle defaults, alpha 0f and enabled false, which leaves
            // the button transparent and inactive.
            alpha = bundle.getFloat("FORM_BTN_ALPHA")
            isEnabled = bundle.getBoolean("FORM_BTN_ENABLE")
        }
    }

    companion object {
        /**
         * The fragment is given an empty arguments Bundle; it reads no arguments itself.
         */
        fun newInstance(): BasketFragment {
            val args = Bundle()
            val fragment = BasketFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
