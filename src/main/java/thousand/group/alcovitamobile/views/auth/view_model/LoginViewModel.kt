/*
 * Runs the login screen. Phone-and-password login and the Google, VK and Facebook logins each fill
 * one shared params map of request bodies and send it through the repository, showing the progress
 * bar while the request runs. Every successful login ends in doAfterLoginSuccess, which saves the
 * user and default settings and then, after a one-second timer, broadcasts FINISH_LOGIN_ACTIVITY.
 * VK data arrives through the receiver callback set in onStart for the "VK_LOGIN" action. setPhone
 * must supply non-empty values before onLoginBtnClicked will send a request.
 */
package thousand.group.alcovitamobile.views.auth.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.VK
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.auth.repository.login.LoginRepository

/**
 * Passes "VK_LOGIN" in the action list to the base class, the same action the onStart callback
 * checks for.
 */
class LoginViewModel(
    override val context: Context,
    val repository: LoginRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(
    context,
    resourceManager,
    globalReceiver,
    args,
    mutableListOf("VK_LOGIN")
) {

    /**
     * Carries the create-account label text and color under the keys "BUNDLE_TEXT" and
     * "BUNDLE_INT". The forgot-password bundle uses different keys, so each observer must read its
     * own keys.
     */
    val setCreateAccountTextLV: MutableLiveData<Bundle> = MutableLiveData()
    val setForgetPasswordTextL: MutableLiveData<Bundle> = MutableLiveData()
    val ldOpenRegistrationPage = SingleLiveEvent<Unit>()
    val ldOpenFacebookSignout = SingleLiveEvent<Unit>()

    /**
     * Every login path clears this map first, so a new call replaces the fields of any earlier
     * request.
     */
    private val params = mutableMapOf<String, RequestBody>()
    private var phoneCode: String? = null
    private var phoneNumber: String? = null
    /**
     * Sent as device_token and stays null until setToken is called.
     */
    private var token: String? = null

    /**
     * Filled from the VK_LOGIN broadcast and read by loginByVk.
     */
    private var vkEmail: String? = null
    private var vkPhone: String? = null

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    override fun onStart() {
        setGlobalReceiverCallback {
            if (it.action == "VK_LOGIN") {
                it.getParcelableExtra<Bundle?>("VK_LOGIN")?.let { data ->
                    vkEmail = data.getString("EMAIL")
                    vkPhone = data.getString("PHONE")
                    // The VK session is closed once its email and phone are copied, and then the
                    // server login uses those values.
                    VK.logout()
                    loginByVk()
                }
            }
        }

        // Posts the label bundles each time onStart runs.
        setCreateAccount()
        setForgetPasswordText()
    }

    override fun onFinish() {
        // Hides the progress bar so it does not stay visible after the screen finishes.
        showProgressBar(false)
    }

    override fun parseBundle(args: Bundle?) {

    }

    fun onLoginBtnClicked(password: String) {
        // The phone is checked before the password. A whitespace-only password such as "  " trims
        // to empty and shows the password error, but the password is sent untrimmed.
        if (!phoneNumber.isNullOrEmpty() && !phoneCode.isNullOrEmpty()) {
            if (password.trim().isEmpty()) {
                showMessageError(R.string.error_password_incorrect)
            } else {
                params.clear()
                params["phone"] = RequestBodyHelper.getRequestBodyText(phoneNumber)
                params["phone_country_code"] = RequestBodyHelper.getRequestBodyText(phoneCode)
                params["password"] = RequestBodyHelper.getRequestBodyText(password)
                params["device_type"] =
                    RequestBodyHelper.getRequestBodyText(resourceManager.getString(R.string.field_android))
                params["device_token"] = RequestBodyHelper.getRequestBodyText(token)

                val disposable = repository.login(params).doOnSubscribe {
                    showProgressBar(true)
                }.doAfterTerminate {
                    showProgressBar(false)
                }.subscribe({
                    // Any code other than 200 is treated as an error, including other 2xx codes
                    // such as 201.
                    if (it.code() != AppConstants.StatusCodeConstants.STATUS_CODE_200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(getVmTag(), it))
                    } else {
                        // A 200 response with a null body does nothing, with no message and no
                        // navigation.
                        it.body()?.let { body ->
                            doAfterLoginSuccess(body)
                        }
                    }
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, getVmTag(), it))
                })
                // Hands the subscription to the base class.
                connect(disposable)
            }
        } else {
            showMessageError(R.string.error_phone_not_filled)
        }
    }

    fun setPhone(phoneCountryCode: String?, phoneNumber: String?) {
        this.phoneCode = phoneCountryCode
        this.phoneNumber = phoneNumber

    }

    fun setToken(token: String) {
        this.token = token
    }

    fun loginByGoogle(account: GoogleSignInAccount) {
        val email = account.email
        // If the Google account has no email, no request is made and no message is shown.
        if (email != null) {
            params.clear()
            params["email"] = RequestBodyHelper.getRequestBodyText(email)
            loginBySocialNetworkData(onSuccess = {
                doAfterLoginSuccess(it)
            })
        }
    }

    fun loginByVk() {
        // Sends whichever of the VK email and phone are present. If both are null, the request
        // goes out with an empty map.
        params.clear()
        vkEmail?.let {
            params["email"] = RequestBodyHelper.getRequestBodyText(it)
        }
        vkPhone?.let {
            params["phone"] = RequestBodyHelper.getRequestBodyText(it)
        }
        loginBySocialNetworkData(onSuccess = {
            doAfterLoginSuccess(it)
        }, onError = {})
    }

    fun parseFacebookSuccessData(json: JSONObject?) {
        // A null JSON object is ignored.
        json?.let {
            // Name fields are read only to fail on incomplete data
            it.getString("first_name")
            it.getString("last_name")
            val email = it.getString("email")

            // The Facebook sign-out event is posted before the server login starts.
            ldOpenFacebookSignout.postValue(Unit)

            params.clear()
            params["email"] = RequestBodyHelper.getRequestBodyText(email)
            loginBySocialNetworkData(onSuccess = {
                doAfterLoginSuccess(it)
            }, onError = {})
        }
    }

    fun onReceiveFacebookException(error: FacebookException?) {
        // A null exception shows nothing.
        error?.let {
            showMessageError(R.string.error_facebook_error)
        }
    }

    override fun onResumed() {

    }

    private fun setCreateAccount() {
        Log.i(getVmTag(), "setCreateAccount")
        getParamsBundle().putString(
            "BUNDLE_TEXT",
            resourceManager.getString(R.string.label_create_new)
        )
        getParamsBundle().putInt(
            "BUNDLE_INT",
            resourceManager.getColor(R.color.bokaraGrey)
        )
        setCreateAccountTextLV.postValue(getParamsBundle())
    }

    private fun setForgetPasswordText() {
        Log.i(getVmTag(), "setForgetPasswordText")
        getParamsBundle().putString(
            "BUNDLE_STRING",
            resourceManager.getString(R.string.label_forget_password)
        )
        getParamsBundle().putInt(
            "BUNDLE_INT_1",
            resourceManager.getColor(R.color.bokaraGrey)
        )
        setForgetPasswordTextL.postValue(getParamsBundle())
    }

    /**
     * Sends whatever params currently holds. Both callbacks default to doing nothing.
     */
    private fun loginBySocialNetworkData(
        onSuccess: (User) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        val disposable = repository.loginBySocialMedia(params).doOnSubscribe {
            showProgressBar(true)
        }.doAfterTerminate {
            showProgressBar(false)
        }.subscribe({
            onSuccess(it)
        }, {
            it.printStackTrace()
            val message = ResErrorHelper.showThrowableMessageStr(resourceManager, getVmTag(), it)
            // onError runs before the 400 check, so it sees every failure.
            onError(it)
            when {
                // An HTTP 400 opens registration instead of showing an error. Any other status,
                // and any failure that is not HTTP, shows the message.
                it is HttpException && it.code() == AppConstants.StatusCodeConstants.STATUS_CODE_400 -> {
                    ldOpenRegistrationPage.postValue(Unit)
                }
                else -> showMessageError(message)
            }
        })
        connect(disposable)
    }

    /**
     * Saves the user with sound and push set to 1 and language "ru". The access token is stored
     * only when it is non-null.
     */
    private fun doAfterLoginSuccess(user: User) {
        repository.saveUserModel(user)
        repository.setSound(1)
        repository.setPush(1)
        repository.setLanguage("ru")
        user.token?.let { accessToken -> repository.setAccessToken(accessToken) }
        showMessageSuccess(R.string.success_login)
        // onTick is empty. onFinish fires after about 1000 ms, so the success message appears
        // before the finish broadcast.
        object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                sendMessageReceiver(
                    "FINISH_LOGIN_ACTIVITY",
                    "FINISH_LOGIN_ACTIVITY",
                    AppConstants.ActivityResultConstants.statusAuthExist
                )
            }
        }.start()
    }
}
