/*
 * Shows a product search screen whose results come from QrSearchViewModel: typed text is debounced
 * and sent to the view model, which answers through LiveData that drives the list, the progress
 * indicators, the empty-state text and navigation. The fragment holds one reusable Timer for the
 * debounce and a lazily built adapter whose callbacks route item clicks, paging and basket actions
 * back to the view model. initLiveData wires the view model's outputs to view updates, and
 * initController attaches the text, refresh and cancel listeners. A list can only be shown after
 * setAdapter has built the adapter.
 */
package thousand.group.alcovitamobile.views.main.views

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Timer
import java.util.TimerTask
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.decorations.VerticalListItemDecoration
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearItemDecorations
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.QrSearchProductAdapter
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.view_model.QrSearchViewModel

class QrSearchFragment : BaseFragment<QrSearchViewModel>(QrSearchViewModel::class) {

    companion object {

        private const val BUNDLE_STRING = "BUNDLE_STRING"

        /**
         * Packs the given text into the arguments bundle under BUNDLE_STRING.
         */
        fun newInstance(text: String): QrSearchFragment {
            return QrSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_STRING, text)
                }
            }
        }
    }

    override var layoutResId: Int = R.layout.fragment_qr_search

    /**
     * The tag is a JSON string built from a MainFragmentHelper that wraps this fragment's own tag
     * and the strongPink colour.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(
            fragmentTag,
            3,
            true,
            R.color.strongPink
        )
    )

    private lateinit var adapter: QrSearchProductAdapter

    private var timer: Timer = Timer()
    private val delayTime: Long = 1000

    // Debounces typing: the search runs only after the text stays unchanged for delayTime
    private val textChangedListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A cancelled java.util.Timer cannot schedule again, so each keystroke drops the old timer
        // and its pending task and starts a fresh one. Typing "abc" quickly cancels two tasks and
        // searches "abc" once, 1000 ms after the last key.
        override fun afterTextChanged(s: Editable?) {
            timer.cancel()
            timer.purge()
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    s?.let {
                        // Runs on the Timer's background thread; trimming turns "  wine " into
                        // "wine".
                        viewModel.onSearchActionBtnClicked(s.trim().toString())
                    }
                }
            }, delayTime)
        }
    }

    override fun initLiveData() {
        // Each LiveData drops this fragment's existing observers before observing again, so
        // calling initLiveData twice does not deliver every event twice.
        viewModel.setAdapterLV.apply { removeObservers(this@QrSearchFragment); observe(this@QrSearchFragment, { it?.let { setAdapter() } }) }
        viewModel.setListLV.apply { removeObservers(this@QrSearchFragment); observe(this@QrSearchFragment, { it?.let { setList(it) } }) }
        viewModel.showBottomProgressLV.apply {
            removeObservers(this@QrSearchFragment)
            observe(
                this@QrSearchFragment,
                { it?.let { showBottomProgress(it) } })
        }
        viewModel.showNothingTextLV.apply {
            removeObservers(this@QrSearchFragment)
            observe(
                this@QrSearchFragment,
                { it?.let { showEmptyText(it) } })
        }
        viewModel.showSwipeLV.apply { removeObservers(this@QrSearchFragment); observe(this@QrSearchFragment, { it?.let { showSwipe(it) } }) }
        viewModel.setDecorL.apply { removeObservers(this@QrSearchFragment); observe(this@QrSearchFragment, { it?.let { setDecor() } }) }

        viewModel.setSearchText.apply {
            removeObservers(this@QrSearchFragment)
            observe(
                this@QrSearchFragment,
                { it?.let {
                    // The pending debounced search is cancelled and the watcher is detached while
                    // the text is set from code, so this programmatic change does not start a new
                    // search.
                    timer.cancel()
                    timer.purge()
                    requireView().findViewById<EditText>(R.id.search_filter_edit_text).removeTextChangedListener(textChangedListener)
                    requireView().findViewById<EditText>(R.id.search_filter_edit_text).setText(it)
                    requireView().findViewById<EditText>(R.id.search_filter_edit_text).addTextChangedListener(textChangedListener)
                } })
        }
        // Selecting an item closes the screen through the activity's back handling.
        viewModel.ldItemSelected.apply {
            removeObservers(this@QrSearchFragment)
            observe(
                this@QrSearchFragment,
                { it?.let { requireActivity().onBackPressed() } })
        }
        viewModel.openDetailFragmentL.apply {
            removeObservers(this@QrSearchFragment)
            observe(this@QrSearchFragment, { it?.let { openDetailFragment(it) } })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initController() {
        requireView().findViewById<EditText>(R.id.search_filter_edit_text).addTextChangedListener(textChangedListener)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener {
                // Pull-to-refresh asks the view model to reload from the first page.
                viewModel.loadStart()
            }
        requireView().findViewById<TextView>(R.id.cancel_text)
            .setOnClickListener {
                requireActivity().onBackPressed()
            }
    }

    private fun setAdapter() {
        // The adapter is built only once and reused; it is still reattached to the list on every
        // call. Its callbacks open details, load the next page, toggle the empty text and add to
        // the basket.
        if (!this::adapter.isInitialized) adapter = QrSearchProductAdapter(
            { position, model -> viewModel.onItemDetailClicked(position, model) },
            { viewModel.loadNextPage() },
            { show -> showEmptyText(show) },
            { position, model -> viewModel.onItemBasketClicked(position, model) }
        )
        requireView().findViewById<RecyclerView>(R.id.result_list).adapter = adapter
    }

    private fun showSwipe(show: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing =
            show
    }

    private fun showBottomProgress(show: Boolean) {
        Log.i("TEST_SWIPE", "showBottomProgressLV -> show: " + show)
        requireView().findViewById<ProgressBar>(R.id.bottom_progress).visible(show)
    }

    private fun showEmptyText(show: Boolean) {
        requireView().findViewById<TextView>(R.id.nothing_found_text).visible(show)
        // The empty-state text and the result list are always shown opposite to each other.
        requireView().findViewById<RecyclerView>(R.id.result_list).visible(!show)
    }

    /**
     * Requires setAdapter to have run first; the lateinit adapter throws if it is still unset.
     */
    private fun setList(list: List<Product>) {
        adapter.setData(list)
    }

    private fun setDecor() {
        // Old decorations are cleared first so repeated calls do not stack spacing. The item count
        // is read at this moment, so the decoration reflects the list size when setDecor runs.
        requireView().findViewById<RecyclerView>(R.id.result_list).clearItemDecorations()
        requireView().findViewById<RecyclerView>(R.id.result_list).addItemDecoration(
            VerticalListItemDecoration(
                resources.getDimension(R.dimen._5sdp).toInt(), adapter.itemCount
            )
        )
    }

    private fun openDetailFragment(bundle: Bundle) {
        // The detail screen replaces this one in fragment_container and is added to the back stack
        // under its own tag, so going back returns here.
        val detailFragment: ProductDetailFragment = ProductDetailFragment.newInstance(bundle)
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container,
            detailFragment,
            detailFragment.fragmentMainTag
        )
    }
}
