/*
 * Holds a banner's HTML and publishes it with the "text/html" MIME type through LiveData. The HTML
 * first comes from the arguments bundle. A BANNER_DETAIL_LOAD_AGAIN broadcast received after
 * onStart replaces it and reloads at once. Page-load progress drives the progress bar, which
 * loadData turns on.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.banner_detail.BannerDetailRepository

class BannerDetailViewModel(
    override val context: Context,
    val repository: BannerDetailRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
): BaseViewModel(
    context = context,
    resourceManager = resourceManager,
    globalReceiver = globalReceiver,
    args = args,
    intentActionsList = mutableListOf("BANNER_DETAIL_LOAD_AGAIN"),
) {
    /**
     * It stays null until the bundle or a broadcast supplies a string.
     */
    private var htmlCode: String? = null

    val ldLoadData = MutableLiveData<Pair<String, String>>()
    override fun parseBundle(args: Bundle?) {
        args?.let {
            // If the key is missing, getString gives null and nothing is loaded.
            htmlCode = it.getString("BUNDLE_STRING")
        }
    }

    override fun onStart() {
        setGlobalReceiverCallback {
            when (it.action) {
                "BANNER_DETAIL_LOAD_AGAIN" -> {
                    // An intent without this extra leaves the current HTML and skips the reload.
                    it.getStringExtra("BANNER_DETAIL_LOAD_AGAIN")?.let { data ->
                        htmlCode = data
                        loadData()
                    }
                }
            }
        }
    }

    /**
     * Only the two ends act: 0 shows the bar and 100 hides it, while a value such as 50 changes
     * nothing.
     */
    fun setWebChromeClientListener(progress: Int) {
        when (progress) {
            0 -> {
                showProgressBar(true)
            }
            100 -> {
                showProgressBar(false)
            }
        }
    }

    fun loadData() {
        // postValue may be called from any thread, and observers receive the pair on the main
        // thread.
        showProgressBar(true)
        htmlCode?.let { data ->
            ldLoadData.postValue(Pair(data, "text/html"))
        }
    }

    override fun onResumed() {
    }

    override fun onFinish() {
    }

    override fun internetError() {
    }

    override fun internetSuccess() {
    }
}
