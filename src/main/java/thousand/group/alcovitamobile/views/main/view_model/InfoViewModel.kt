/*
 * Backs an info screen by pushing state to LiveData fields that the view observes. onStart posts
 * the push-toggle state, an adapter flag, a version label and a fixed list of five menu items. A
 * menu click sends that item's content text to the repository, and the "response" string in the
 * reply is emitted with the item as a detail event. Confirming exit resets the stored user
 * preferences and broadcasts "USER_EXIT".
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.locale.InfoParams
import thousand.group.alcovitamobile.views.main.repository.info.InfoRepository

class InfoViewModel(
    override val context: Context,
    val repository: InfoRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    val lvSetAdapter = MutableLiveData<Boolean>()
    val lvSetSwipeState = MutableLiveData<Boolean>()
    val lvSetChecked = MutableLiveData<Boolean>()
    val ldSetVersionName = MutableLiveData<String>()
    val lvSetList = SingleLiveEvent<List<InfoParams>>()
    val lvShowExitDialog = SingleLiveEvent<Pair<Int, Int>>()
    val lvOpenLoginActivity = SingleLiveEvent<Boolean>()

    override fun internetSuccess() {}
    override fun internetError() {}
    override fun parseBundle(args: Bundle?) {}
    override fun onResumed() {}
    override fun onFinish() {}

    val ldOpeninfoDetail = SingleLiveEvent<Pair<InfoParams, String>>()

    /**
     * Built once when the view model is created. Each entry pairs a drawable and a string resource
     * id with a resolved string; that string is the body sent by onMenuItemClicked.
     */
    private val infoParamsList: MutableList<InfoParams> = mutableListOf(
        InfoParams(
            R.drawable.ic_params_1,
            R.string.label_common_questions,
            resourceManager.getString(R.string.field_questions)
        ),

        InfoParams(
            R.drawable.ic_params_2,
            R.string.label_our_shops,
            resourceManager.getString(R.string.field_shopes)
        ),

        InfoParams(
            R.drawable.ic_params_3,
            R.string.label_partnership,
            resourceManager.getString(R.string.field_partnership)
        ),

        InfoParams(
            R.drawable.ic_params_4,
            R.string.label_comments,
            resourceManager.getString(R.string.field_reviews)
        ),

        InfoParams(
            R.drawable.ic_params_5,
            R.string.label_about,
            resourceManager.getString(R.string.field_about)
        )
    )

    /**
     * Values are posted, not set, so observers receive them later on the main thread. The switch
     * is checked only when the stored value is exactly 1; any other value shows it unchecked.
     */
    override fun onStart() {
        lvSetChecked.postValue(repository.getPush() == 1)
        lvSetAdapter.postValue(true)
        setVersionParams()
        setList()
    }

    /**
     * No data is reloaded here; the only effect is posting false to the swipe state.
     */
    fun onSwipeRefresh() {
        lvSetSwipeState.postValue(false)
    }

    fun onExitBtnClicked() {
        lvShowExitDialog.postValue(Pair(R.string.message_title_exit, R.string.message_ask_exit))
    }

    /**
     * Stores 1 for checked and 0 for unchecked, which matches the == 1 test in onStart.
     */
    fun setOnCheckedListener(isChecked: Boolean) {
        repository.setPush(if (isChecked) 1 else 0)
    }

    /**
     * Every call is synchronous, so the progress bar is shown and hidden within this one call.
     * Language, sound, push, saved-user flag and token are all reset before the exit broadcast is
     * sent.
     */
    fun onPositiveExitDialogBtnClicked() {
        showProgressBar(true)
        repository.deleteUserModel()
        repository.setLanguage("ru")
        repository.setSound(0)
        repository.setPush(0)
        repository.saveUser(false)
        repository.setAccessToken("PREF_NO_VAL")
        sendMessageReceiver("USER_EXIT", null, null)
        showProgressBar(false)
    }

    /**
     * The progress bar shows on subscribe and hides after success or error. If the reply has no
     * "response" key, nothing is posted; a failure is turned into a message by ResErrorHelper.
     */
    fun onMenuItemClicked(model: InfoParams, pos: Int) {
        val textBody = RequestBodyHelper.getRequestBodyText(model.content)
        val disposable = repository.getInformPageCode(textBody)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ response ->
                response.get("response")?.asString?.let { str ->
                    ldOpeninfoDetail.postValue(Pair(model, str))
                }
            }, { throwable ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, throwable))
            })
        // The subscription is handed to BaseViewModel's connect.
        connect(disposable)
    }

    /**
     * Fills the format_version resource's placeholder with the literal "2.3".
     */
    fun setVersionParams() {
        ldSetVersionName.postValue(
            String.format(
                resourceManager.getString(R.string.format_version),
                "2.3"
            )
        )
    }

    private fun setList() {
        lvSetList.postValue(infoParamsList)
    }

}
