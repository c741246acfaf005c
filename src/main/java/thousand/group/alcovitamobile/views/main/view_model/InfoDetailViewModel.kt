/*
 * Backs a screen that shows a titled HTML page. parseBundle takes an InfoParams model, an optional
 * title text and the HTML string from the arguments. onStart posts the title resource and text,
 * and loadData hands the HTML to the view with its MIME type. Load progress reported back through
 * setWebChromeClientListener switches the progress bar.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import kotlin.Pair

import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.models.locale.InfoParams
import thousand.group.alcovitamobile.views.main.repository.info_detail.InfoDetailRepository

class InfoDetailViewModel(
    override val context: Context,
    val repository: InfoDetailRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    val ldSetTitle = MutableLiveData<Int>()
    val ldSetTitleText = MutableLiveData<String>()
    val ldLoadData = MutableLiveData<Pair<String,String>>()

    private var model: InfoParams? = null
    private var titleText: String? = null
    private var htmlCode: String? = null

    override fun parseBundle(args: Bundle?) {
        args?.let {
            model = args.getParcelable("BUNDLE_MODEL")
            titleText = args.getString("TERMS_TEXT")
            htmlCode = args.getString("BUNDLE_STRING")
        }
    }

    override fun onStart() {
        model?.let {
            ldSetTitle.postValue(it.nameRes)
        }
        titleText?.let {
            ldSetTitleText.postValue(it)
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

    fun setWebChromeClientListener(value: Int) {
        // Only the exact values 0 and 100 change the bar. An intermediate value such as 45 leaves
        // it as it is.
        when (value) {
            0 -> showProgressBar(true)
            100 -> showProgressBar(false)
        }
    }

    fun loadData() {
        // Without HTML in the arguments nothing is posted and the progress bar is not shown.
        // Otherwise the bar stays on until a progress value of 100 arrives.
        htmlCode?.let {
            showProgressBar(true)
            ldLoadData.postValue(Pair(it,"text/html"))
        }
    }

}
