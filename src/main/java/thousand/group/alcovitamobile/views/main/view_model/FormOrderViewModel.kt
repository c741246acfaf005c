/*
 * Drives an order form: it gathers address, phone, delivery time and the do-not-disturb choice,
 * validates them and sends them as text request bodies through the repository. It also tracks the
 * chosen payment method. Sticky screen state goes out through MutableLiveData, and one-shot
 * actions go out through SingleLiveEvent. Address suggestions run in a loop: the view is asked for
 * a location, a broadcast with coordinates reaches the callback registered in onStart, and those
 * coordinates plus the last search text build an autocomplete request whose results are posted
 * back.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import java.net.URLEncoder
import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.PaymentMethods
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.views.main.repository.form_order.FormOrderRepository

/**
 * The two action names passed to the base class are the same ones the onStart callback switches
 * on.
 */
class FormOrderViewModel(override val context: Context,
                         val repository: FormOrderRepository,
                         override val resourceManager: ResourceManager,
                         override val globalReceiver: GlobalReceiver, override var args: Bundle?
) : BaseViewModel(
    context, resourceManager, globalReceiver, args, mutableListOf("LOCATION_TRACKER_SERVICE", "ACTION_LOCATION_REQUEST_ERROR")
) {

    val lvPaymentMethodSelectParams = MutableLiveData<Bundle>()
    val ldSetTotalPriceParams = MutableLiveData<Bundle>()
    val ldSetDisturbSwitchState = MutableLiveData<Boolean>()
    /**
     * Holds the spinner hint resource, the second hint resource and the delivery time list, in
     * that order.
     */
    val ldSetDelTimeParams = MutableLiveData<Triple<Int, Int, MutableList<String?>>>()

    val ldSetAddressItems = SingleLiveEvent<List<String>>()
    val ldClearAdressItems = SingleLiveEvent<Unit>()
    val ldRequestLocation = SingleLiveEvent<Unit>()
    val ldSetPhoneText = SingleLiveEvent<Pair<String, String>>()
    val ldBindAddressObserver = SingleLiveEvent<Unit>()

    private var selectedPaymentMethod = 0
    /**
     * Reused across submits and cleared at the start of each one, so no part from an earlier
     * attempt survives.
     */
    private val params = mutableMapOf<String, RequestBody>()
    private var gpsPermissionEnabled = false

    /**
     * Index 0 is null, so selecting position 0 leaves delTimeSelection null and submit fails
     * validation. For example, setDelTimeSelection(0) gives null, while setDelTimeSelection(2)
     * gives "17:00 - 19:00".
     */
    private val delTimeList: MutableList<String?> = mutableListOf(null,
        "13:00 - 14:00",
        "17:00 - 19:00",
        "21:00 - 23:00",
        "как можно скорее")

    /**
     * Stays as the last text passed to searchByInputAddress and is read only when a location
     * broadcast arrives. Before any search it is empty.
     */
    private var searchText = ""
    private var delTimeSelection: String? = null
    private var phoneNumber: String? = null
    private var phoneCode: String? = null

    fun onPaymentCardSelected() = setPaymentMethod(PaymentMethods.CARD)

    fun onPaymentCashSelected() = setPaymentMethod(PaymentMethods.CASH)

    override fun onResumed() {

    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    override fun onStart() {
        setGlobalReceiverCallback {
            when(it.action) {
                "LOCATION_TRACKER_SERVICE" -> {
                    // The extra is cast to a latitude/longitude pair, and it is paired with
                    // whatever searchText holds at broadcast time.
                    getPlaces(searchText, it.getSerializableExtra("LOCATION_TRACKER_SERVICE") as Pair<Double, Double>)
                }
                "ACTION_LOCATION_REQUEST_ERROR" -> showMessageError(R.string.error_gps_is_turned_off)
            }
        }
        setDeliveryTimeSpinner()
        setTotalPriceParams()
        setPhoneText()
    }

    override fun parseBundle(args: Bundle?) {
        
    }

    fun setPhone(phoneCountryCode: String?, phoneNumber: String?) {
        this.phoneCode = phoneCountryCode
        this.phoneNumber = phoneNumber
    }

    override fun onFinish() {

    }

    fun onDisturbTextClicked(currentState: Boolean) {
        // Posts the inverse of the state the view reports, so each click toggles the switch.
        ldSetDisturbSwitchState.postValue(!currentState)
    }

    fun onFormBtnClicked(address: String, comment: String, disturbSwitch: Boolean) {

        // Trimming makes a whitespace-only address count as empty. The checks run in order
        // (address, phone, delivery time), and only the first failure is shown.
        if(address.trim().isEmpty()) {
            showMessageError(R.string.error_enter_address)
            return
        }

        if(phoneNumber.isNullOrEmpty()) {
            showMessageError(R.string.error_phone_not_filled)
            return
        }

        if(delTimeSelection.isNullOrEmpty()) {
            showMessageError(R.string.error_del_time)
            return
        }

        params.clear()

        params["address"] = RequestBodyHelper.getRequestBodyText(address)
        params["phone"] = RequestBodyHelper.getRequestBodyText(phoneNumber)
        params["phone_country_code"] = RequestBodyHelper.getRequestBodyText(phoneCode)
        params["comment"] = RequestBodyHelper.getRequestBodyText(comment)
        // The switch is sent as 1 or 0 rather than as a boolean.
        params["do_not_disturb"] = RequestBodyHelper.getRequestBodyText(if(disturbSwitch) 1 else 0)
        params["delivery_time"] = RequestBodyHelper.getRequestBodyText(delTimeSelection)

        // The progress bar is shown on subscribe and hidden in doFinally, so it clears on both
        // success and error.
        val disposable =  repository.createFormedBasket(params)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
            {
                showMessageSuccess(R.string.success_basket_successfully_formed)
                // Total time and interval are both 1000 ms and onTick does nothing, so USER_EXIT
                // is broadcast about one second after the success message.
                object : CountDownTimer(1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }
                    override fun onFinish() {
                        sendMessageReceiver("USER_EXIT", null, null)
                    }
                }.start()
            },
            {
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
            })
        connect(disposable)
    }

    fun requestLocation() {
        ldRequestLocation.postValue(Unit)
    }

    /**
     * Suggestions are not fetched here. They arrive only after the view answers the location
     * request and a location broadcast comes back.
     */
    fun searchByInputAddress(search: String) {
        searchText = search
        requestLocation()
    }

    private fun setPaymentMethod(method: Int) {
        // paramsBundle is cleared first. A method other than CASH or CARD therefore posts an empty
        // bundle and leaves selectedPaymentMethod unchanged.
        paramsBundle.clear()

        when(method) {
            PaymentMethods.CASH -> {
                selectedPaymentMethod = PaymentMethods.CASH
                paramsBundle.putInt("CASH_COLOR", R.color.pinkRed)
                paramsBundle.putInt("CARD_COLOR", R.color.bokaraGreyTransparent3)
            }
            PaymentMethods.CARD -> {
                selectedPaymentMethod = PaymentMethods.CARD
                paramsBundle.putInt("CASH_COLOR", R.color.bokaraGreyTransparent3)
                paramsBundle.putInt("CARD_COLOR", R.color.pinkRed)
            }
        }

        lvPaymentMethodSelectParams.postValue(paramsBundle)
    }

    fun setDelTimeSelection(it: Int) {
        // The position indexes delTimeList directly, so valid positions are 0 to 4 and a larger
        // one throws.
        delTimeSelection = delTimeList[it]
    }

    private fun setTotalPriceParams() {
        // Posts the constructor's args bundle unchanged, since parseBundle reads nothing from it.
        ldSetTotalPriceParams.postValue(args)
    }

    fun setGpsPermissionEnabled() {
        gpsPermissionEnabled = true
        checkGpsPermissionEnabled()
    }

    fun setGpsPermissionDisabled() {
        gpsPermissionEnabled = false
        checkGpsPermissionEnabled()
    }

    private fun checkGpsPermissionEnabled() {
        // Only the enabled state posts an event; disabling just records the flag.
        if (gpsPermissionEnabled) ldBindAddressObserver.postValue(Unit)
    }

    private fun getPlaces(searchString: String, pair: Pair<Double, Double>) {

        val disposable = repository.getPlacesList(createUrl(searchString, pair))
            .subscribe({
                Log.i("OkHttp", "getPlaces -> list: $it")
                // An empty result clears the suggestion list instead of posting an empty list.
                when {
                    it.isNotEmpty() -> ldSetAddressItems.postValue(it)
                    else -> ldClearAdressItems.postValue(Unit)
                }
            }, { it.printStackTrace() })

        connect(disposable)
    }

    /**
     * Only the search text is trimmed and URL-encoded; the location is inserted as "lat,lng". For
     * example, " Abay 1 " at (43.2, 76.9) yields input=Abay+1&location=43.2,76.9.
     */
    private fun createUrl(searchQuery: String, pair: Pair<Double, Double>): String {

        val base = "maps/api/place/autocomplete"
        val type = "address"
        val radius = 15000
        val apiKey = "YOUR_GOOGLE_PLACES_API_KEY"
        val responseFormat = "json"
        val country = "kz"
        val userLocation = "${pair.first},${pair.second}"
        val lang = "ru"

        return String.format("$base/$responseFormat?" +
                "types=$type&" +
                "radius=$radius&" +
                "strictbounds&" +
                "key=$apiKey&" +
                "components=country:$country&" +
                "language=$lang&" +
                "input=%s" +
                "&location=%s", URLEncoder.encode(searchQuery.trim(), "UTF-8"), userLocation)
    }

    private fun setDeliveryTimeSpinner() {

        val triple = Triple(
            R.string.hint_del_time,
            R.string.hint_enter_del_time,
            delTimeList)

        ldSetDelTimeParams.postValue(triple)
    }

    private fun setPhoneText() {

        // The phone field is filled only when the user model, phone and country code are all
        // non-null; otherwise nothing is posted.
        repository.getUserModel()?.let {
            Log.i("TestPhone", "getUserModel: $it")
            it.phone?.let { phone ->
                Log.i("TestPhone", "phone: $phone")
                it.phone_country_code?.let { code ->
                    Log.i("TestPhone", "phone_country_code: $code")
                    // The pair is ordered country code first, then number.
                    ldSetPhoneText.postValue(Pair(code, phone))
                }
            }
        }

    }

    fun onSwipeRefresh() {

    }

}
