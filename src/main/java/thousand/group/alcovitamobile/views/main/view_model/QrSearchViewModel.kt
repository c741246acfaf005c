/*
 * Runs a paged product search and handles the actions on its result rows. Paginator calls loadPage
 * for each page. loadPage first writes the search term and page number into the shared params map,
 * then calls filterProducts. The ViewController callbacks pass results and errors to the view
 * through LiveData. loadStart clears params and refreshes the paginator; onStart, the search
 * button and callers all go through it. Opening a row fetches the product detail before a Bundle
 * is posted to open the detail screen.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import okhttp3.RequestBody
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.Paginator
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.repository.qr_search.QrSearchRepository

class QrSearchViewModel(override val context: Context,
                        val repository: QrSearchRepository,
                        override val resourceManager: ResourceManager,
                        override val globalReceiver: GlobalReceiver,
                        override var args: Bundle?) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    //live data
    val showSwipeLV = MutableLiveData<Boolean>()
    val showNothingTextLV = MutableLiveData<Boolean>()
    val setAdapterLV = MutableLiveData<Boolean>()
    val setDecorL = MutableLiveData<Boolean>()
    val setListLV = SingleLiveEvent<List<Product>>()
    val showBottomProgressLV = SingleLiveEvent<Boolean>()
    val setSearchText = SingleLiveEvent<String>()
    val ldItemSelected = SingleLiveEvent<Unit>()
    val ldShowBottomSheetAddBasket = SingleLiveEvent<Bundle>()
    val openDetailFragmentL = SingleLiveEvent<Bundle>()

    /**
     * The search term is sent as the name field. It is set from the bundle or the search button,
     * and left out of the request while null.
     */
    private var searchString: String? = null
    /**
     * This becomes true once any page of data has been shown; startOnError reads it to decide
     * whether to show the empty-result text.
     */
    private var startLoad = false

    private var selectedModel: Product? = null
    private var selectedPos: Int? = null

    /**
     * Holds the request fields shared by every page request: loadStart empties the map, and
     * createSearchParams fills in name and page before each call.
     */
    private val params = mutableMapOf<String, RequestBody>()

    private val formatter = DecimalFormat("#,###")

    //Paginator
    private val paginator = Paginator(
            { loadPage(it) },
            object : Paginator.ViewController<Product> {
                override fun showEmptyProgress(show: Boolean) {

                }

                // Both the empty-state error and the page error go to startOnError, which shows
                // the message and stops the progress indicators.
                override fun showEmptyError(show: Boolean, error: Throwable?) {
                    startOnError(error)
                }

                override fun showEmptyView(show: Boolean) {
                    showNothingTextLV.postValue(show)
                }

                override fun showData(show: Boolean, data: List<Product>) {
                    Log.i(vmTag, data.toString())
                    setListLV.postValue(data)
                    setDecorL.postValue(true)
                    showSwipeLV.postValue(false)
                    startLoad = true
                }

                override fun showRefreshProgress(show: Boolean) {

                }

                override fun showErrorMessage(error: Throwable) {
                    startOnError(error)
                }

                override fun showPageProgress(show: Boolean) {
                    Log.i(vmTag, "showBottomProgressLV -> show: $show")
                    showBottomProgressLV.postValue(show)
                }
            }
    )

    override fun parseBundle(args: Bundle?) {
        args?.let {
            it.getString("BUNDLE_STRING")?.let { sStr ->
                searchString = sStr
            }
        }
    }

    override fun onStart() {
        setAdapterLV.postValue(true)
        loadStart()
        // Echoes the term from the bundle back to the search field after the first load has
        // started.
        searchString?.let { setSearchText.postValue(it) }
    }

    override fun onResumed() {
    }

    override fun onFinish() {
        showBottomProgressLV.postValue(false)
        showSwipeLV.postValue(false)
    }

    override fun internetSuccess() {
    }

    override fun internetError() {
    }

    fun loadStart() {
        // Clearing first drops an old name or page before the paginator starts again from its
        // first page.
        params.clear()
        paginator.refresh()
    }

    fun loadNextPage() {
        paginator.loadNewPage()
    }

    fun onSearchActionBtnClicked(chars: CharSequence) {
        closeKeyboard()
        val searchStr = chars.toString()
        // Blank input such as "   " trims to length 0 and only shows an error. Otherwise the
        // untrimmed text becomes the new term and the list reloads.
        if (searchStr.trim().toString().length > 0) {
            searchString = searchStr
            loadStart()
        } else {
            showMessageError(R.string.error_empty_string)
        }
    }

    fun onItemBasketClicked(pos: Int, model: Product) {
        // The product is sent out with a count of 1 through the receiver, tagged ON_ITEM_SELECTED.
        model.count = 1
        ldItemSelected.postValue(Unit)
        sendMessageReceiver("ON_ITEM_SELECTED", "ON_ITEM_SELECTED", model)
    }

    /*****************************************
     * METHODS AND TOOLS
     ****************************************/
    private fun loadPage(page: Int): Single<List<Product>> {
        // flatMap makes the request wait until the params map has been written; the Boolean from
        // createSearchParams is only a signal and its value is unused.
        return createSearchParams(page).flatMap { repository.filterProducts(params) }
    }

    private fun createSearchParams(page: Int? = null): Single<Boolean> {
        return Single.create<Boolean> {
            searchString?.let { s -> params["name"] = RequestBodyHelper.getRequestBodyText(s) }
            // The paginator's page number is written on every call and replaces the previous
            // page's value in the shared map.
            params["page"] = RequestBodyHelper.getRequestBodyText(page)
            if (!it.isDisposed) it.onSuccess(true) else it.tryOnError(IllegalArgumentException()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun startOnError(error: Throwable?) {
        error?.let { showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it)) }
        showSwipeLV.postValue(false)
        showBottomProgressLV.postValue(false)
        // If nothing has been shown yet, an error shows the empty-result text instead of a blank
        // list.
        if (!startLoad) showNothingTextLV.postValue(true)
    }

    fun onItemDetailClicked(pos: Int, model: Product) {
        val disposable = repository.getProductDetail(RequestBodyHelper.getRequestBodyText(model.id))
                .doOnSubscribe { showProgressBar(true)  }
                .doFinally { showProgressBar(false) }
                .subscribe(
                        { resp ->
                            if (resp.code() != 200) {
                                // A response other than 200 shows the server's error and opens
                                // nothing.
                                showMessageError(ResErrorHelper.showErrorMessageString(vmTag, resp))
                            } else {
                                // paramsBundle is inherited and reused, so it is cleared before
                                // the detail arguments are written: the fetched detail, the list
                                // model, its position, -1 and true.
                                paramsBundle.clear()
                                paramsBundle.putParcelable("BUNDLE_MODEL", resp.body())
                                paramsBundle.putParcelable("BUNDLE_MODEL_SIMPLE", model)
                                paramsBundle.putInt("BUNDLE_INT", pos)
                                paramsBundle.putInt("BUNDLE_INT_1", -1)
                                paramsBundle.putBoolean("BOOLEAN", true)
                                openDetailFragmentL.postValue(paramsBundle)
                            }
                        },
                        {
                            it.printStackTrace()
                            showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                        }
                )
        connect(disposable)
    }

}
