/*
 * Drives navigation for the main screen by posting one-shot events that the view observes.
 * Features that need a login go through onTokenExist, which posts openLoginActivity when the
 * repository holds no token. Banner actions load HTML through the repository with a progress bar
 * and hand the "response" string either to an event or to sendMessageReceiver. onStart maps the
 * SHOULD_AUTH and USER_EXIT broadcasts to login and home and, on the first launch only, schedules
 * the registration dialog for ten seconds later. onResumed closes that dialog as soon as a token
 * exists.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import java.util.Timer
import java.util.TimerTask
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.ActivityResultConstants
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.views.main.repository.activity.MainRepository

class MainViewModel(
    override val context: Context,
    val repository: MainRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver
): BaseViewModel(
    context, resourceManager, globalReceiver, null,
    mutableListOf("USER_EXIT", "SHOULD_AUTH")
) {
    /**
     * Posted when a gated feature is requested without a token, and on a SHOULD_AUTH broadcast.
     */
    val openLoginActivity = SingleLiveEvent<Unit>()
    val openFavouriteFragment = SingleLiveEvent<Boolean>()
    val openBasketFragment = SingleLiveEvent<Boolean>()
    val openProfileFragment = SingleLiveEvent<Boolean>()
    val openHomeFragment = SingleLiveEvent<Boolean>()
    val ldOpenBannerDetail = SingleLiveEvent<String>()
    /**
     * Posted when checkAction comes from any fragment tag other than BannerDetailFragment;
     * ldOpenBannerDetail is posted only from openBannerDetailFragment.
     */
    val ldOpenBannerDetailWithoutClearing = SingleLiveEvent<String>()
    /**
     * Carries the raw webViewId with no HTML loaded; used when checkAction has no fragment tag.
     */
    val ldOpenHomeFragmentWithWeb = SingleLiveEvent<Long>()
    val ldOpenFirstRegistrationDialog = SingleLiveEvent<Unit>()
    /**
     * Posted on resume once a token exists, so the first-launch dialog does not stay open after
     * the user has signed in.
     */
    val ldCloseFirstRegistrationDialog = SingleLiveEvent<Unit>()



    override fun parseBundle(args: Bundle?) {

    }

    override fun onStart() {
        // Any action other than these two is ignored by this callback.
        setGlobalReceiverCallback {
            when(it.action) {
                "SHOULD_AUTH" -> { openLoginActivity.postValue(Unit) }
                "USER_EXIT" -> { openHomeFragment.postValue(true) }
            }
        }
        if (repository.isFirstTimeLaunched()) {
            // The flag is cleared before the timer is scheduled, so later onStart calls do not
            // schedule the dialog again.
            repository.setFirstTimeLaunched(false)
            try {
                // Offer registration 10 seconds after the very first launch
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // postValue is used because TimerTask.run executes on the Timer's own
                        // thread, not the main thread.
                        ldOpenFirstRegistrationDialog.postValue(Unit)
                    }
                }, 10000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResumed() {
        showProgressBar(false)
        // A token can appear while the app was in the background, for example after a login screen
        // returns.
        if (repository.tokenIsNotEmpty()) {
            ldCloseFirstRegistrationDialog.postValue(Unit)
        }
    }

    override fun onFinish() {

    }


    /**
     * The Favourite, Basket and Profile openers are all gated by onTokenExist and post true only
     * when a token is present.
     */
    fun openFavouriteFragment() {
        onTokenExist { openFavouriteFragment.postValue(true) }
    }

    fun openBasketFragment() {
        onTokenExist { openBasketFragment.postValue(true) }
    }

    fun openProfileFragment() {
        onTokenExist { openProfileFragment.postValue(true) }
    }

    fun openBannerDetailFragment(webViewId: Long) {
        loadBannerDetailHtmlCode(webViewId) { ldOpenBannerDetail.postValue(it) }
    }

    fun openHomeFragmentWithWeb(webViewId: Long) {
        ldOpenHomeFragmentWithWeb.postValue(webViewId)
    }

    fun openBannerDetailFragmentWithoutCleaning(webViewId: Long) {
        loadBannerDetailHtmlCode(webViewId) { ldOpenBannerDetailWithoutClearing.postValue(it) }
    }

    fun sendToBannerDetailFragment(webViewId: Long) {
        // The HTML goes out as a BANNER_DETAIL_LOAD_AGAIN broadcast instead of a LiveData event,
        // which lets an open BannerDetailFragment receive it.
        loadBannerDetailHtmlCode(webViewId) { sendMessageReceiver("BANNER_DETAIL_LOAD_AGAIN", "BANNER_DETAIL_LOAD_AGAIN", it) }
    }



    /**
     * Routes as follows: with action "title" and tag null, id 5 opens home with web id 5. With tag
     * "BannerDetailFragment" the HTML is re-sent by broadcast, and any other tag opens the detail
     * without clearing. A null webViewId under "title" does nothing. Any other action, null
     * included, opens home.
     */
    fun checkAction(fragmentTag: String?, action: String?, webViewId: Long?) {
        if (action == "title") {
            when(fragmentTag) {
                "BannerDetailFragment" -> {
                    webViewId?.let {
                        sendToBannerDetailFragment(it)
                    }
                }
                null -> { webViewId?.let{ openHomeFragmentWithWeb(it) } }
                else -> { webViewId?.let{ openBannerDetailFragmentWithoutCleaning(it) } }
            }
        } else {
            openHomeFragment.postValue(true)
        }
    }

    fun parseActivityResult(requestCode: Int, resultCode: Int) {
        // Only a login request that returns statusAuthExist leads home; every other result is
        // ignored.
        if (requestCode == ActivityResultConstants.loginUserRequestCode && resultCode == ActivityResultConstants.statusAuthExist) {
            openHomeFragment.postValue(true)
        }
    }

    private fun onTokenExist(tokenChecker: () -> Unit) {
        if (repository.tokenIsNotEmpty()) {
            tokenChecker.invoke()
        } else {
            openLoginActivity.postValue(Unit)
        }
    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    fun loadBannerDetailHtmlCode(webViewId: Long, onSuccess:(String) -> Unit) {
        // An id of 0 sends no request, shows no progress and never calls onSuccess.
        if (webViewId == 0L) return
        // The progress bar shows on subscribe and hides after either success or error. On success
        // the "response" field is read as a string; errors become a message through
        // ResErrorHelper. The subscription is passed to connect.
        repository.getBannerDetailHtml(RequestBodyHelper.getRequestBodyText(webViewId))
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({onSuccess(it.get("response").asString)}, {showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))})
            .also { connect(it) }
    }

}
