/*
 * Shows a pull-to-refresh, paged list of past orders whose state comes entirely from
 * HistoryOrderViewModel's LiveData. initLiveData subscribes observers that build the adapter, feed
 * it lists, toggle the bottom progress bar, empty text and refresh spinner, and open the detail
 * screen. initController sends back presses to the activity and refresh gestures to the view
 * model. setAdapterLV must emit before setListLV, because lists go straight into the lateinit
 * adapter.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle

import kotlinx.android.synthetic.main.fragment_history_order.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.HistoryOrderAdapter
import thousand.group.alcovitamobile.models.global.HistoryOrder
import thousand.group.alcovitamobile.views.main.view_model.HistoryOrderViewModel

class HistoryOrderFragment :
    BaseFragment<HistoryOrderViewModel>(HistoryOrderViewModel::class) {

    private lateinit var adapter: HistoryOrderAdapter

    companion object {
        fun newInstance(): HistoryOrderFragment = HistoryOrderFragment().also {
            it.arguments = Bundle()
        }
    }

    override var layoutResId: Int = R.layout.fragment_history_order

    /**
     * The tag is a JSON form of a MainFragmentHelper, so it also carries bottom navigation
     * position 3, a visible bottom bar and the strongPink status bar color.
     */
    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(
                fragmentTag = fragmentTag,
                bottomNavPosition = 3,
                isShowBottomNavBar = true,
                statusBarColor = R.color.strongPink
            )
        )

    override fun initView(savedInstanceState: Bundle?) {
        title_text.setText(R.string.label_orders_history)
    }

    override fun initLiveData() {
        // Removing earlier observers first keeps repeated initLiveData calls from stacking
        // duplicate observers; each observer also skips null values.
        viewModel.setAdapterLV.removeObservers(this)
        viewModel.setAdapterLV.observe(this, {
            if (it != null)
                setAdapter()
        })

        viewModel.setListLV.removeObservers(this)
        viewModel.setListLV.observe(this, {
            if (it != null)
                setSearchList(it)
        })

        viewModel.showBottomProgressLV.removeObservers(this)
        viewModel.showBottomProgressLV.observe(this, {
            if (it != null)
                showBottomProgress(it)
        })

        viewModel.showNothingTextLV.removeObservers(this)
        viewModel.showNothingTextLV.observe(this, {
            if (it != null)
                showEmptyText(it)
        })

        viewModel.ldSetSwipe.removeObservers(this)
        viewModel.ldSetSwipe.observe(this, {
            if (it != null)
                swipe_refresh_layout.isRefreshing = it
        })

        viewModel.openDetailFragmentL.removeObservers(this)
        viewModel.openDetailFragmentL.observe(this, {
            if (it != null)
                openDetailFragment(it)
        })
    }

    override fun initController() {
        back_icon.setOnClickListener {
            requireActivity().onBackPressed()
        }

        swipe_refresh_layout.setOnRefreshListener { viewModel.onSwipe() }
    }

    private fun setAdapter() {
        // The adapter is built once and kept across later setAdapterLV emissions, but is always
        // reattached to result_list. Its callbacks route item clicks to the detail flow, request
        // the next page, and let the adapter toggle the empty text.
        if (!::adapter.isInitialized)
            adapter = HistoryOrderAdapter(
                { pos, title, model -> viewModel.onItemDetailClicked(pos, title, model) },
                { viewModel.loadNextPage() },
                { showEmptyText(it) })
        result_list.adapter = adapter
    }

    /**
     * The empty text and the list are mutually exclusive: true hides the list.
     */
    private fun showEmptyText(show: Boolean) {
        nothing_found_text.visible(show)
        result_list.visible(!show)
    }

    private fun showBottomProgress(show: Boolean) {
        bottom_progress.visible(show)
    }

    private fun setSearchList(list: List<HistoryOrder>) {
        // If a list arrives before setAdapter has run, the lateinit access throws
        // UninitializedPropertyAccessException.
        adapter.setData(list)
    }

    private fun openDetailFragment(bundle: Bundle) {
        val fragment = HistoryDetailFragment.newInstance(bundle)
        // Replacing the container with back stack lets Back return to this list.
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }
}
