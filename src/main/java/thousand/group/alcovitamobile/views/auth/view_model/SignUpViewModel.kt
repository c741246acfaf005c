/*
 * Drives a two-page sign-up screen: page 1 is the registration form and page 2 is entry of the
 * code sent to the phone. signUpBtnClicked validates the form, fills params and calls
 * registerAndSendCode; on success it waits one second, moves to page 2 and starts the resend
 * countdown. On page 2, assertBtnClicked verifies the code, stores the returned user and default
 * settings, then broadcasts that the login activity should finish. Google, Facebook and VK sign-in
 * only prefill name and email through ldSetSocialMediaResult; VK data arrives as a "VK_REG"
 * broadcast. Results reach the view through LiveData posts, so every method here reports by
 * posting rather than returning.
 */
package thousand.group.alcovitamobile.views.auth.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.VK
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.RequestBody
import org.json.JSONObject
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants
import thousand.group.alcovitamobile.global.extensions.isEmailValid
import thousand.group.alcovitamobile.global.helpers.ExecHelper
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.City
import thousand.group.alcovitamobile.models.global.VKUser
import thousand.group.alcovitamobile.models.global.VKUsersRequest
import thousand.group.alcovitamobile.views.auth.repository.sign_up.SignUpRepository

/**
 * The "VK_REG" entry passed to BaseViewModel is the same action that the receiver callback in
 * onStart handles.
 */
class SignUpViewModel(

    override val context: Context,
    val repository: SignUpRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?

) : BaseViewModel(
    context,
    resourceManager,
    globalReceiver,
    args,
    mutableListOf("VK_REG")
) {

    val ldTermsParams = MutableLiveData<Bundle>()

    val timerTextL = MutableLiveData<String>()

    val timerTextEnabledL = MutableLiveData<Boolean>()

    val sendCodeBtnEnabledParamsL = MutableLiveData<Bundle>()

    val setLayoutsVisibilityL = MutableLiveData<Pair<Int, Int>>()

    val setSendCodeAgainTextLinkL = MutableLiveData<Bundle>()

    /**
     * Posts hint resource, enter-hint resource and gender labels; index 0 of the labels is null.
     */
    val ldSetGenderParams = MutableLiveData<Triple<Int, Int, List<String?>>>()

    /**
     * Same shape as the gender triple; the names list lines up index for index with listCities.
     */
    val ldSetCitiesParams = MutableLiveData<Triple<Int, Int, List<String?>>>()

    val cleanCodeL = SingleLiveEvent<Boolean>()

    val closePageL = SingleLiveEvent<Boolean>()

    val ldSetSocialMediaResult = SingleLiveEvent<Bundle>()

    val ldOpenFacebookSignout = SingleLiveEvent<Unit>()

    val ldOpenTerms = SingleLiveEvent<Pair<String, String>>()

    /**
     * Registration fields, rebuilt on each valid signUpBtnClicked and posted again unchanged by
     * sendCodeAgain.
     */
    private val params: MutableMap<String, RequestBody> = mutableMapOf()

    /**
     * The label string itself is what gets sent as "gender". The leading null is position 0, which
     * leaves selectedGenderValue null and fails validation.
     */
    private val listGender: List<String?> = mutableListOf(
        null,
        resourceManager.getString(R.string.label_male),
        resourceManager.getString(R.string.label_female)
    )
    /**
     * Filled by setCitiesParams with a leading null, so spinner positions map straight to cities.
     */
    private val listCities: MutableList<City?> = mutableListOf()

    /**
     * Format string that convertMillis fills with minutes, then seconds.
     */
    private val timerText: String = resourceManager.getString(R.string.format_timer)

    private var timerTextPart: String = resourceManager.getString(R.string.label_timer_part)

    private var token: String? = null

    private var codeText: String = ""

    private var vkEmail: String? = null

    private var vkPhone: String? = null

    private var phoneCode: String? = null

    private var phoneNumber: String? = null

    private var date: String? = null

    private var password: String? = null

    private var selectedCity: City? = null

    private var selectedGenderValue: String? = null

    private var codeFilled = false

    /**
     * 1 shows the form, 2 shows the code page, and below 1 the screen closes.
     */
    private var currentPageIndicator = 1

    // Countdown before the code can be requested again
    private val timer = object : CountDownTimer(6000L, 1000L) {
        override fun onFinish() {
            timerTextL.postValue(timerTextPart)
            timerTextEnabledL.postValue(true)
            setSendCodeAgainLinkText()
        }

        // The final tick can arrive with less than a second left, so that case already shows the
        // resend state that onFinish would. For example, millis 4000 shows convertMillis(4000) and
        // disables the link.
        override fun onTick(millis: Long) {
            if (millis < 1000) {
                timerTextL.postValue(timerTextPart)
                timerTextEnabledL.postValue(true)
                setSendCodeAgainLinkText()
            } else {
                timerTextL.postValue(convertMillis(millis))
                timerTextEnabledL.postValue(false)
            }
        }
    }

    override fun parseBundle(args: Bundle?) {

    }

    override fun onResumed() {

    }

    /**
     * The receiver callback must be registered before VK login results can be handled. The
     * remaining calls post the static form data and start loading cities.
     */
    override fun onStart() {
        setGlobalReceiverCallback {
            when (it.action) {
                "VK_REG" -> {
                    val result = it.getParcelableExtra<Bundle>("VK_REG")

                    // A missing extra is ignored; otherwise the email and phone are kept before
                    // the VK profile request runs.
                    result?.let { data ->
                        vkEmail = data.getString("EMAIL")
                        vkPhone = data.getString("PHONE")

                        loadVkUserParams()
                    }
                }
            }
        }
        setTermsParams()

        setGenderParams()

        loadCities()
    }

    override fun onFinish() {

    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    /**
     * Sends only phone and code, in a map of its own: params keeps the registration fields built in
     * signUpBtnClicked, which sendCodeAgain posts again.
     */
    fun assertBtnClicked() {
        val verifyParams = mutableMapOf<String, RequestBody>()

        verifyParams["phone"] = RequestBodyHelper.getRequestBodyText(phoneNumber)

        verifyParams["code"] = RequestBodyHelper.getRequestBodyText(codeText)

        connect(repository.registerVerifyCode(verifyParams).doOnSubscribe {
            showProgressBar(true)

        }.doAfterTerminate {
            showProgressBar(false)

        }.subscribe({ model ->
            repository.saveUserModel(model)

            repository.setSound(1)

            repository.setPush(1)

            repository.setLanguage("ru")

            model.token?.let {
                repository.setAccessToken(it)
            }

            showMessageSuccess(R.string.success_registered)

            // Close the login screen after a short delay
            object : CountDownTimer(1000L, 1000L) {
                override fun onFinish() {
                    sendMessageReceiver("FINISH_LOGIN_ACTIVITY", "FINISH_LOGIN_ACTIVITY", AppConstants.ActivityResultConstants.statusAuthExist)
                }

                override fun onTick(millis: Long) {

                }

            }.start()

        }, {
            showMessageError(
                ResErrorHelper.showThrowableMessageStr(
                    resourceManager,
                    vmTag, it
                )
            )
        }))
    }

    /**
     * From page 2 this returns to 1, shows the form, cancels the countdown and clears the typed
     * code. From page 1 it drops to 0 and the screen closes.
     */
    fun onBackPressClicked() {
        decrementCurrentPageIndicator()

        if (currentPageIndicator < 1) {
            closePageL.postValue(true)
        } else {
            setMainLayouts()

            stopTimer()

            cleanCodeL.postValue(true)
        }
    }

    /**
     * Re-posts the params from the last valid form submission and restarts the countdown only if
     * that request succeeds.
     */
    fun sendCodeAgain() {
        registerAndSendCode(onSuccess = {
            startTimer()
        })
    }

    /**
     * The verify button gets enabled state plus an alpha of 1.0 when the code is complete, or 0.5
     * when it is not.
     */
    fun onCodeFilled(value: String, filled: Boolean) {
        codeText = value

        codeFilled = filled

        val alpha = if (filled) 1.0f else 0.5f

        paramsBundle.putBoolean("BOOLEAN", filled)

        paramsBundle.putFloat("FLOAT", alpha)

        sendCodeBtnEnabledParamsL.postValue(paramsBundle)
    }

    /**
     * The checks run in form order, and only the first failing one shows an error. The date,
     * gender and city values come from the setters, not the arguments, so they must have been set
     * earlier.
     */
    fun signUpBtnClicked(
        name: String,
        email: String,
        password: String
    ) {
        if (name.trim().isEmpty()) {
            showMessageError(R.string.error_name)
        } else if (date.isNullOrEmpty()) {
            showMessageError(R.string.error_date)
        } else if (selectedGenderValue.isNullOrEmpty()) {
            showMessageError(R.string.error_gender)
        } else if (selectedCity == null) {
            showMessageError(R.string.error_city)
        } else if (!email.trim().isEmailValid()) {
            showMessageError(R.string.error_email)
        } else if (phoneNumber.isNullOrEmpty()) {
            showMessageError(R.string.error_phone_not_filled)
        } else if (password.trim().isEmpty()) {
            showMessageError(R.string.error_password_incorrect)
        } else {
            // Everything is valid here, so the !! operators below cannot fail. The params map is
            // cleared so no field from an earlier attempt survives.
            this.password = password

            params.clear()

            params["name"] =
                RequestBodyHelper.getRequestBodyText(name.trim())

            params["age"] =
                RequestBodyHelper.getRequestBodyText(date!!)

            params["gender"] =
                RequestBodyHelper.getRequestBodyText(selectedGenderValue!!)

            params["city_id"] =
                RequestBodyHelper.getRequestBodyText(selectedCity!!.id)

            params["email"] =
                RequestBodyHelper.getRequestBodyText(email.trim())

            params["phone"] =
                RequestBodyHelper.getRequestBodyText(phoneNumber)

            params["phone_country_code"] =
                RequestBodyHelper.getRequestBodyText(phoneCode)

            params["password"] =
                RequestBodyHelper.getRequestBodyText(password)

            params["device_type"] =
                RequestBodyHelper.getRequestBodyText(resourceManager.getString(R.string.field_android))

            params["device_token"] =
                RequestBodyHelper.getRequestBodyText(token)

            // On success the message is shown, and one second later the view moves to the code
            // page and starts the countdown.
            registerAndSendCode(onSuccess = { message ->
                showMessageSuccess(message)
                // Switch to the code page after a short delay
                object : CountDownTimer(1000L, 1000L) {
                    override fun onFinish() {
                        incrementCurrentPageIndicator()

                        setMainLayouts()

                        startTimer()
                    }

                    override fun onTick(millis: Long) {

                    }

                }.start()
            })
        }
    }

    fun setPhone(
        phoneCountryCode: String?,
        phoneNumber: String?
    ) {
        phoneCode = phoneCountryCode

        this.phoneNumber = phoneNumber
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the three entries.
     */
    fun setGenderSelection(position: Int) {
        selectedGenderValue = listGender[position]
    }

    /**
     * Before cities have loaded the list is empty, so any position throws
     * IndexOutOfBoundsException. Position 0 selects null.
     */
    fun setCitiesSelection(position: Int) {
        selectedCity = listCities[position]
    }

    fun setToken(token: String) {
        this.token = token
    }

    /**
     * Only name and email are prefilled; each is written only when the account provides it.
     */
    fun loginByGoogle(account: GoogleSignInAccount) {
        account.displayName?.let {
            paramsBundle.putString("NAME", it)
        }

        account.email?.let {
            paramsBundle.putString("EMAIL", it)
        }

        ldSetSocialMediaResult.postValue(paramsBundle)
    }

    fun setDate(date: String) {
        this.date = date
    }

    fun openTermsOfUsePage() {
        loadInfo(
            resourceManager.getString(R.string.field_terms_of_use),
            resourceManager.getString(R.string.label_terms_of_use_desc)
        )
    }

    fun openPrivacyPolicy() {
        loadInfo(
            resourceManager.getString(R.string.field_privacy),
            resourceManager.getString(R.string.label_privacy_policy)
        )
    }

    /**
     * JSONObject.getString throws JSONException if any of the three fields is absent. The Facebook
     * sign-out event is posted before the prefilled data.
     */
    fun parseFacebookSuccessData(
        json: JSONObject?
    ) {
        json?.let {
            val firstName = json.getString("first_name")
            val lastName = json.getString("last_name")
            val email = json.getString("email")

            ldOpenFacebookSignout.postValue(Unit)

            paramsBundle.putString("NAME", "$firstName $lastName")

            paramsBundle.putString("EMAIL", email)

            ldSetSocialMediaResult.postValue(paramsBundle)
        }
    }

    fun onReceiveFacebookException(error: FacebookException?) {
        error?.let {
            showMessageError(R.string.error_facebook_error)
        }
    }

    private fun setTermsParams() {
        paramsBundle.putString(
            "TERMS_TEXT",
            resourceManager.getString(R.string.label_terms_of_use)
        )

        paramsBundle.putInt(
            "TERMS_COLOR_RES",
            resourceManager.getColor(R.color.bokaraGrey)
        )

        paramsBundle.putString(
            "PRIVACY_TEXT",
            resourceManager.getString(R.string.label_policy_privacy_part)
        )

        paramsBundle.putInt(
            "PRIVACY_COLOR_RES",
            resourceManager.getColor(R.color.bokaraGrey)
        )

        ldTermsParams.postValue(paramsBundle)
    }

    /**
     * Shows the resend link text in grey; called from both timer end paths and from stopTimer.
     */
    private fun setSendCodeAgainLinkText() {
        Log.i(vmTag, "setSendCodeAgainLinkText")

        paramsBundle.putString("BUNDLE_TEXT", timerTextPart)

        paramsBundle.putInt(
            "BUNDLE_INT",
            resourceManager.getColor(R.color.bokaraGrey)
        )

        setSendCodeAgainTextLinkL.postValue(paramsBundle)
    }

    /**
     * Returns a pair of form and code-page visibility. Indicator 1 gives (VISIBLE, GONE), 2 gives
     * (GONE, VISIBLE), and any other value hides both.
     */
    private fun setMainLayouts() {
        val singInVis = if (currentPageIndicator == 1) View.VISIBLE
        else View.GONE

        val smsVis = if (currentPageIndicator == 2) View.VISIBLE
        else View.GONE

        setLayoutsVisibilityL.postValue(Pair(singInVis, smsVis))
    }

    private fun incrementCurrentPageIndicator() {
        currentPageIndicator += 1
    }

    private fun decrementCurrentPageIndicator() {
        currentPageIndicator -= 1
    }

    /**
     * Seconds and minutes are each taken modulo 60. For example, 65000 ms gives minute 1 and
     * second 5, and 5000 ms gives 0 and 5.
     */
    private fun convertMillis(millis: Long): String {
        val second = TimeUnit.MILLISECONDS.toSeconds(millis) % 60

        val minute = TimeUnit.MILLISECONDS.toMinutes(millis) % 60

        return String.format(timerText, minute, second)
    }

    private fun startTimer() {
        timer.start()
    }

    /**
     * Besides cancelling, this puts the timer text and link into their finished state so a later
     * return to page 2 does not show a stale count.
     */
    private fun stopTimer() {
        timer.cancel()

        timerTextL.postValue(timerTextPart)
        timerTextEnabledL.postValue(true)
        setSendCodeAgainLinkText()
    }

    /**
     * Posts the current params. The server's message string goes to onSuccess. Failures print the
     * stack trace and show an error before onError runs, and both callbacks default to doing
     * nothing.
     */
    private fun registerAndSendCode(
        onSuccess: (message: String) -> Unit = {},
        onError: (throwable: Throwable) -> Unit = {}
    ) {
        connect(repository.register(params)
            .doOnSubscribe {
                showProgressBar(true)

            }.doAfterTerminate {
                showProgressBar(false)

            }.subscribe({
                onSuccess.invoke(it)

            }, {
                it.printStackTrace()

                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager,
                        vmTag, it
                    )
                )

                onError.invoke(it)
            }))
    }

    private fun setGenderParams() {
        val params = Triple(
            R.string.hint_gender,
            R.string.hint_enter_gender,
            listGender
        )

        ldSetGenderParams.postValue(params)
    }

    private fun loadCities() {
        connect(repository.getAllCities()
            .subscribe({ cities ->
                setCitiesParams(cities)

            }, {
                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager,
                        vmTag, it
                    )
                )
            }))
    }

    /**
     * The names list keeps null for the first entry, so the view and setCitiesSelection share
     * indices.
     */
    private fun setCitiesParams(cities: List<City>) {
        ExecHelper().execute(Runnable {
            listCities.clear()

            // Empty first entry stands for "nothing selected"
            listCities.add(null)

            listCities.addAll(cities)

            val params = Triple(
                R.string.hint_city,
                R.string.hint_enter_city,
                listCities.map {
                    it?.name
                }
            )

            ldSetCitiesParams.postValue(params)
        })
    }

    /**
     * The blocking VK users request runs on the single scheduler and its result is handled on the
     * main thread. The name comes from the first user returned, and the email from the earlier
     * VK_REG broadcast.
     */
    private fun loadVkUserParams() {
        connect(Observable.fromCallable {
            VK.executeSync(VKUsersRequest())
        }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showProgressBar(true)

            }.doAfterTerminate {
                showProgressBar(false)

            }.subscribe({ users: List<VKUser> ->
                paramsBundle.putString(
                    "NAME",
                    "${users[0].firstName} ${users[0].lastName}"
                )

                vkEmail?.let { email ->
                    paramsBundle.putString("EMAIL", email)
                }

                ldSetSocialMediaResult.postValue(paramsBundle)

                // Logging out on both success and error keeps the VK session from persisting after
                // prefilling.
                VK.logout()

            }, {
                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager,
                        vmTag, it
                    )
                )

                VK.logout()
            }))
    }

    /**
     * Sends mode as the request field; text is only the title that gets paired with the result. If
     * the result has no "response" member, nothing is posted.
     */
    private fun loadInfo(
        mode: String,
        text: String
    ) {
        val modeValue = RequestBodyHelper.getRequestBodyText(mode)

        connect(repository.getInformPageCode(modeValue)
            .doOnSubscribe {
                showProgressBar(true)

            }.doAfterTerminate {
                showProgressBar(false)

            }.subscribe({
                it.get("response")?.asString?.let { value ->
                    ldOpenTerms.postValue(Pair(text, value))
                }
            }, {
                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager,
                        vmTag, it
                    )
                )
            }))
    }
}
