/*
 * Shows one past order: a title, its product list, the delivery address and prices, plus a
 * repeat-order button. HistoryDetailViewModel drives the screen through LiveData signals, and the
 * fragment only reacts to them. The adapter must be created by the ldSetAdapter signal before
 * ldSetList or ldSetDecor fire, because both use it. Clicking repeat order goes to the view model,
 * which may then emit ldOpenBasketFragment to push BasketFragment.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.HistoryOrderProductsAdapter
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.view_model.HistoryDetailViewModel

class HistoryDetailFragment : BaseFragment<HistoryDetailViewModel>(HistoryDetailViewModel::class) {
    override var layoutResId = R.layout.fragment_history_detail
    override var fragmentMainTag = MainFragmentHelper
        .getJsonFragmentTag(
            MainFragmentHelper(fragmentTag, 3, true, R.color.strongPink)
        )

    companion object {
        fun newInstance(args: Bundle): HistoryDetailFragment {
            val fragment = HistoryDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initLiveData() {
        // Observers are removed before each observe so that a second call to initLiveData does not
        // register a handler twice and run it twice per value.
        viewModel.ldSetProductTitle.removeObservers(this)
        viewModel.ldSetProductTitle.observe(this, Observer {
            // Null values are ignored here and in every observer below.
            it?.let { title ->
                requireView().findViewById<TextView>(R.id.title_text).text = title
            }
        })

        viewModel.ldSetAdapter.removeObservers(this)
        viewModel.ldSetAdapter.observe(this, Observer {
            it?.let { setAdapter() }
        })

        viewModel.ldSetList.removeObservers(this)
        viewModel.ldSetList.observe(this, Observer {
            it?.let { data -> setList(data) }
        })

        viewModel.ldSetDecor.removeObservers(this)
        viewModel.ldSetDecor.observe(this, Observer {
            it?.let { setDecoration() }
        })

        viewModel.ldSetDelParams.removeObservers(this)
        viewModel.ldSetDelParams.observe(this, Observer {
            it?.let { setDelParams(it) }
        })

        viewModel.ldClosePage.removeObservers(this)
        viewModel.ldClosePage.observe(this, Observer {
            // Closing goes through the activity's back press, the same path as the back icon.
            it?.let { requireActivity().onBackPressed() }
        })

        viewModel.ldOpenBasketFragment.removeObservers(this)
        viewModel.ldOpenBasketFragment.observe(this, Observer {
            it?.let { openBasketFragment() }
        })
    }

    override fun initController() {
        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener { requireActivity().onBackPressed() }

        requireView().findViewById<Button>(R.id.btn_repeat_order).setOnClickListener { viewModel.onRepeatOrderBtnClicked() }
    }

    private lateinit var adapter: HistoryOrderProductsAdapter
    private fun setAdapter() {
        // The adapter is created once and reused, so a repeated ldSetAdapter reattaches the same
        // adapter and keeps its data. Item clicks do nothing, and the second callback toggles the
        // empty text.
        if (!::adapter.isInitialized) {
            adapter = HistoryOrderProductsAdapter({ _: Int, _: Product ->

            }, { showEmptyText(it) })
        }

        requireView().findViewById<RecyclerView>(R.id.result_list).adapter = adapter
    }

    private fun setList(list: List<Product>) {
        // Throws UninitializedPropertyAccessException if the list arrives before setAdapter has
        // run.
        adapter.setData(list)
    }

    private fun setDecoration() {
        // Old decorations are cleared first so that repeated signals do not stack extra spacing.
        requireView().findViewById<RecyclerView>(R.id.result_list).clearItemDecorations()
        requireView().findViewById<RecyclerView>(R.id.result_list).addItemDecoration(VerticalListItemDecoration(
            requireContext().resources.getDimension(R.dimen._5sdp).toInt(), adapter.itemCount))
    }

    private fun showEmptyText(show: Boolean) {
        // The empty text and the list are shown in turn, never together.
        requireView().findViewById<TextView>(R.id.nothing_found_text).visible(show)
        requireView().findViewById<RecyclerView>(R.id.result_list).visible(!show)
    }

    private fun setDelParams(bundle: Bundle) {
        // A missing key leaves an empty string in the view.
        requireView().findViewById<TextView>(R.id.tv_address).text = bundle.getString("HISTORY_DEL_ADDRESS", "")
        requireView().findViewById<TextView>(R.id.tv_del_price).text = bundle.getString("HISTORY_DEL_PRICE", "")
        requireView().findViewById<TextView>(R.id.tv_total_price).text = bundle.getString("HISTORY_TOTAL_PRICE", "")
    }

    private fun openBasketFragment() {
        val basketFragment = BasketFragment.newInstance()

        // Replaces the content in fragment_container and adds it to the back stack, so pressing
        // back returns to this detail screen.
        getSupportFragmentManager().replaceFragmentWithBackStack(R.id.fragment_container, basketFragment, basketFragment.fragmentMainTag)
    }
}
