/*
 * Drives a three-step password reset screen: phone entry, code entry and new password.
 * currentPageIndicator picks the step, and setMainLayouts turns it into a visibility triple for
 * the view. Sending the first code and passing the code check each move the step forward, while
 * back-press moves it back. A six-second countdown controls when the resend link is enabled, and a
 * four-character code is checked as soon as it is entered. Setting the new password stores the
 * returned user and settings, then broadcasts that the login activity should finish.
 */
package thousand.group.alcovitamobile.views.auth.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit
import okhttp3.RequestBody
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.auth.repository.forget_password.ForgetPasswordRepository

class ForgetPasswordViewModel(
    override val context: Context,
    val repository: ForgetPasswordRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    val timerTextL: MutableLiveData<String> = MutableLiveData()
    val timerTextEnabledL: MutableLiveData<Boolean> = MutableLiveData()
    val sendCodeBtnEnabledParamsL: MutableLiveData<Bundle> = MutableLiveData()
    /**
     * Holds the visibility of the phone, code and password layouts, in that order. Exactly one is
     * VISIBLE while the step is 1 to 3, and all are INVISIBLE otherwise.
     */
    val setLayoutsVisibilityL: MutableLiveData<Triple<Int, Int, Int>> = MutableLiveData()
    val setSendCodeAgainTextLinkL: MutableLiveData<Bundle> = MutableLiveData()
    val cleanCodeL: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val closePageL: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val clearPasswordL: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Format string that convertMillis fills with minutes and then seconds.
     */
    private var timerText: String = resourceManager.getString(R.string.format_timer)
    private var timerTextPart: String = resourceManager.getString(R.string.label_timer_part)
    private var phoneNumber: String? = null
    private var phoneCode: String? = null
    private var codeText: String = ""
    private var token: String? = null
    private var user: User? = null
    /**
     * Shared by formAssertation and editUser. Each clears it before filling, so keys from one
     * request never reach the other.
     */
    private var params: MutableMap<String, RequestBody> = mutableMapOf()
    /**
     * 1 is phone, 2 is code and 3 is password. Dropping below 1 closes the page.
     */
    private var currentPageIndicator = 1
    private var codeFilled = false

    /**
     * Runs for 6000 ms and ticks every 1000 ms. A tick at 4500 ms shows the formatted "0 minutes,
     * 4 seconds" and keeps the resend text disabled.
     */
    private var timer: CountDownTimer = object : CountDownTimer(6000, 1000) {
        override fun onFinish() {
            timerTextL.postValue(timerTextPart)
            timerTextEnabledL.postValue(true)
            this@ForgetPasswordViewModel.setSendCodeAgainLinkText()
        }

        override fun onTick(millisUntilFinished: Long) {
            // A tick with under a second left shows the same end state as onFinish, so the resend
            // link is already enabled when the count reaches zero.
            if (millisUntilFinished < 1000) {
                timerTextL.postValue(timerTextPart)
                timerTextEnabledL.postValue(true)
                this@ForgetPasswordViewModel.setSendCodeAgainLinkText()
            } else {
                timerTextL.postValue(this@ForgetPasswordViewModel.convertMillis(millisUntilFinished))
                timerTextEnabledL.postValue(false)
            }
        }
    }

    override fun onStart() {
        setMainLayouts()
    }

    override fun onResumed() {}

    override fun parseBundle(args: Bundle?) {}

    /**
     * Cancelling here stops the countdown from posting further values after the screen finishes.
     */
    override fun onFinish() {
        this.stopTimer()
    }

    override fun internetSuccess() {}
    override fun internetError() {}

    //==================================BUTTON_CLICKS=====================================================

    fun sendNumberBtnClicked() {
        // This callback runs only on success. On failure the screen stays on the phone step and no
        // timer starts.
        this.sendCode({
            this.incrementCurrentPageIndicator()
            this.setMainLayouts()
            this.startTimer()
        })
    }

    fun onBackPressClicked() {
        // From step 1 the indicator drops to 0 and the page closes. From step 2 or 3 it shows the
        // previous step, cancels the countdown and clears both the code and password inputs.
        decrementCurrentPageIndicator()
        if (currentPageIndicator < 1) {
            closePageL.postValue(true)
        } else {
            this@ForgetPasswordViewModel.setMainLayouts()
            this@ForgetPasswordViewModel.stopTimer()
            cleanCodeL.postValue(true)
            clearPasswordL.postValue(true)
        }
    }

    fun sendCodeAgain() {
        // Stays on the current step and only restarts the countdown.
        this.sendCode({ this.startTimer() })
    }

    fun onCodeFilled(value: String, filled: Boolean) {
        codeText = value
        codeFilled = filled
        // The send button is fully opaque when the code is filled and half transparent otherwise.
        // The flag and alpha go out under the BOOLEAN and FLOAT keys.
        val alpha = if (filled) 1F else 0.5F
        getParamsBundle().putBoolean("BOOLEAN", filled)
        getParamsBundle().putFloat("FLOAT", alpha)
        sendCodeBtnEnabledParamsL.postValue(getParamsBundle())
        // The check fires on a trimmed length of exactly 4, whatever the filled flag says. For
        // example, "1234 " triggers it, while "123" does not.
        if (TextUtils.getTrimmedLength(codeText) == 4) {
            this.formAssertation()
        }
    }

    fun setPhone(phoneCountryCode: String?, phoneNumber: String?) {
        this@ForgetPasswordViewModel.phoneCode = phoneCountryCode
        this@ForgetPasswordViewModel.phoneNumber = phoneNumber
    }

    fun editUser(newPassword: String) {
        params.clear()
        // The phone, country code and new password are sent. The verification code is not
        // included.
        params["phone"] = RequestBodyHelper.getRequestBodyText(phoneNumber)
        params["phone_country_code"] = RequestBodyHelper.getRequestBodyText(phoneCode)
        params["password"] = RequestBodyHelper.getRequestBodyText(newPassword)

        connect(repository.editPassword(params)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ user ->
                repository.saveUserModel(user)
                // On success, sound and push are set to 1 and language to "ru", replacing any
                // earlier values. The access token is stored only when the returned user carries
                // one.
                repository.setSound(1)
                repository.setPush(1)
                repository.setLanguage("ru")
                user.token?.let {
                    repository.setAccessToken(it)
                }
                showMessageSuccess(R.string.success_password_is_changed)
                // A one-shot timer sends the finish broadcast about one second after the success
                // message is shown.
                object : CountDownTimer(1000, 1000) {
                    override fun onFinish() {
                        sendMessageReceiver("FINISH_LOGIN_ACTIVITY", "FINISH_LOGIN_ACTIVITY", AppConstants.ActivityResultConstants.statusAuthExist)
                    }

                    override fun onTick(millisUntilFinished: Long) {}
                }.start()
            }, { e ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
            })
        )
    }

    fun setToken(token: String) {
        this.token = token
    }

    //==================================REST_API_FUNS=====================================================
    private fun formAssertation() {
        params.clear()
        // Only the phone number and the entered code are sent for verification.
        params["phone"] = RequestBodyHelper.getRequestBodyText(phoneNumber)
        params["code"] = RequestBodyHelper.getRequestBodyText(codeText)

        connect(repository.checkVerifyCode(params)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                // A correct code moves step 2 to step 3, ends the countdown and clears the code
                // field.
                incrementCurrentPageIndicator()
                setMainLayouts()
                stopTimer()
                cleanCodeL.postValue(true)
            }, { e ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
            })
        )
    }

    //==================================FUNS====================================================
    private fun startTimer() {
        timer.start()
    }

    private fun stopTimer() {
        // After cancel, the end state is posted directly, because a cancelled CountDownTimer does
        // not call onFinish.
        timer.cancel()
        timerTextL.postValue(timerTextPart)
        timerTextEnabledL.postValue(true)
        this.setSendCodeAgainLinkText()
    }

    private fun incrementCurrentPageIndicator() {
        currentPageIndicator++
    }

    private fun decrementCurrentPageIndicator() {
        currentPageIndicator--
    }

    /**
     * Minutes and seconds are each taken modulo 60. For example, 65000 ms gives 1 and 5, and 3 600
     * 000 ms gives 0 and 0.
     */
    private fun convertMillis(millisUntilFinished: Long): String {
        return String.format(
            timerText,
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
        )
    }

    private fun setMainLayouts() {
        // The step numbers map to layouts here, so changing their meaning requires editing these
        // three checks together.
        val phoneLayoutVisibility = if (currentPageIndicator == 1) View.VISIBLE else View.INVISIBLE
        val codeLayoutVisibility = if (currentPageIndicator == 2) View.VISIBLE else View.INVISIBLE
        val passwordLayoutVisibility = if (currentPageIndicator == 3) View.VISIBLE else View.INVISIBLE
        setLayoutsVisibilityL.postValue(Triple(phoneLayoutVisibility, codeLayoutVisibility, passwordLayoutVisibility))
    }

    private fun setSendCodeAgainLinkText() {
        Log.i(vmTag, "setSendCodeAgainLinkText")
        // The resend link gets the timer part label in grey under the BUNDLE_TEXT and BUNDLE_INT
        // keys.
        getParamsBundle().putString("BUNDLE_TEXT", timerTextPart)
        getParamsBundle().putInt("BUNDLE_INT", resourceManager.getColor(R.color.bokaraGrey))
        setSendCodeAgainTextLinkL.postValue(getParamsBundle())
    }

    private fun sendCode(onSuccess: (User) -> Unit = {}, onError: (Throwable) -> Unit = {}) {
        // Without both the number and the country code, the request is skipped and neither
        // callback runs.
        if (phoneNumber.isNullOrEmpty() || phoneCode.isNullOrEmpty()) {
            showMessageError(R.string.error_phone_not_filled)
            return
        }

        // Arguments are sent in order: country code, number, platform label and token. The token
        // is whatever setToken last stored and may still be null.
        connect(repository.createVerifyCode(
            RequestBodyHelper.getRequestBodyText(phoneCode),
            RequestBodyHelper.getRequestBodyText(phoneNumber),
            RequestBodyHelper.getRequestBodyText(resourceManager.getString(R.string.field_android)),
            RequestBodyHelper.getRequestBodyText(token)
        )
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ user ->
                this@ForgetPasswordViewModel.user = user
                // The returned user is kept before the caller's callback runs.
                onSuccess(user)
            }, { e ->
                onError(e)
                // The caller's error callback runs before the error message is shown. Both default
                // callbacks do nothing.
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
            })
        )
    }
}
