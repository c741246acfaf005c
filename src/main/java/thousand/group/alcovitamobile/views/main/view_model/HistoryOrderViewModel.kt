/*
 * Loads the order history page by page through a Paginator. Its loader asks the repository for a
 * page number, and its view controller turns each paging state into LiveData posts. onStart
 * registers a receiver callback, so a LOAD_LIST_AGAIN broadcast, such as the one sent after an
 * order is repeated, reloads from the start. It then calls start to set up the adapter and run the
 * first load. The startLoad flag records whether any data has been shown, and this decides whether
 * an error falls back to the empty-list text.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.MutableLiveData

import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.Paginator
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.HistoryOrder
import thousand.group.alcovitamobile.views.main.repository.history_order.HistoryOrderRepository

/**
 * The action list given to the base class names LOAD_LIST_AGAIN, the only action the callback set
 * in onStart handles.
 */
class HistoryOrderViewModel(
    override val context: Context,
    val repository: HistoryOrderRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args, mutableListOf("LOAD_LIST_AGAIN")) {

    val setAdapterLV = MutableLiveData<Unit>()
    val showNothingTextLV = MutableLiveData<Boolean>()
    val ldSetSwipe = MutableLiveData<Boolean>()
    val setListLV = SingleLiveEvent<List<HistoryOrder>>()
    val openDetailFragmentL = SingleLiveEvent<Bundle>()
    val showBottomProgressLV = SingleLiveEvent<Boolean>()
    /**
     * Only showData sets this flag, and nothing clears it. Once any page has loaded, later errors
     * no longer bring up the empty text.
     */
    private var startLoad = false

    override fun onStart() {
        setGlobalReceiverCallback {intent ->
            when(intent.action) {
                "LOAD_LIST_AGAIN" -> onSwipe()
            }
        }
        start()
    }

    override fun onResumed() {

    }

    override fun parseBundle(args: Bundle?) {

    }

    override fun onFinish() {
        // Clears the bottom page spinner so it does not stay visible after the screen finishes.
        showBottomProgressLV.postValue(false)
    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    fun start() {
        setAdapterLV.postValue(Unit)
        loadStart()
    }

    fun loadStart() {
        // A swipe and a LOAD_LIST_AGAIN broadcast both reach the paginator through this call.
        paginator.refresh()
    }

    fun loadNextPage() {
        paginator.loadNewPage()
    }

    fun onSwipe() {
        loadStart()
    }

    /**
     * These keys are the ones HistoryDetailViewModel.parseBundle reads. The shared paramsBundle
     * carries both the title and the order model.
     */
    fun onItemDetailClicked(pos: Int, title: String, model: HistoryOrder) {
        paramsBundle.putString("BUNDLE_STRING",title)
        paramsBundle.putParcelable("BUNDLE_MODEL",model)
        openDetailFragmentL.postValue(paramsBundle)
    }

    private fun startOnError(throwable: Throwable?) {
        throwable?.let {
            showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager,vmTag,it))
        }
        // Any error stops both the swipe indicator and the bottom spinner, even when there is no
        // throwable to report.
        ldSetSwipe.postValue(false)
        showBottomProgressLV.postValue(false)
        if (!startLoad) {
            showNothingTextLV.postValue(true)
        }

    }

    /**
     * Both error callbacks route to startOnError. The empty-view callback drives the same
     * "nothing" text directly.
     */
    private val paginator = Paginator(
        { page: Int -> repository.getHistoryOrders(page) },
        object : Paginator.ViewController<HistoryOrder> {

            override fun showEmptyProgress(show: Boolean) {

            }

            override fun showEmptyError(show: Boolean, error: Throwable?) {
                startOnError(error)
            }

            override fun showEmptyView(show: Boolean) {
                showNothingTextLV.postValue(show)
            }

            override fun showData(show: Boolean, data: List<HistoryOrder>) {
                Log.i(vmTag,data.toString())
                setListLV.postValue(data)
                ldSetSwipe.postValue(false)
                // Marks that at least one page reached the view, which keeps startOnError from
                // showing the empty text afterwards.
                startLoad = true
            }

            override fun showErrorMessage(error: Throwable) {
                startOnError(error)
            }

            override fun showRefreshProgress(show: Boolean) {

            }

            override fun showPageProgress(show: Boolean) {
                Log.i(vmTag,"showBottomProgressLV -> show: $show")
                showBottomProgressLV.postValue(show)
            }

        }
    )

}
