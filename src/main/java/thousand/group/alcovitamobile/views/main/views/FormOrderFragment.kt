/*
 * Drives an order form screen: payment method, basket totals, delivery time, phone, an address
 * field with suggestions, and a switch read when the order is sent. The view model pushes display
 * state through LiveData that initLiveData observes, and initController sends the user's taps and
 * the form values back to it. Address suggestions come from a timer that each edit restarts, so
 * the view model searches only once typing pauses. Fine location permission is asked for in
 * initView through PermissionsDispatcher; the outcome tells the view model whether GPS is enabled
 * and may start LocationTrackerService.
 */
package thousand.group.alcovitamobile.views.main.views

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Timer
import java.util.TimerTask
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extentions.setNegativeBtnTextColor
import thousand.group.alcovitamobile.global.extentions.setPositiiveBtnTextColor
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.custom_views.CustomSpinner
import thousand.group.alcovitamobile.global_utils.custom_views.PhoneFormatEditText
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleAutocompleteTextView
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleTitleEditText
import thousand.group.alcovitamobile.global_utils.services.other_services.LocationTrackerService
import thousand.group.alcovitamobile.views.main.view_model.FormOrderViewModel

/**
 * PermissionsDispatcher generates openFormPagePermWithPermissionCheck and the two-argument
 * onRequestPermissionsResult from the annotated methods below.
 */
@RuntimePermissions
class FormOrderFragment : BaseFragment<FormOrderViewModel>(FormOrderViewModel::class) {

    companion object {

        /**
         * The given Bundle becomes the fragment's arguments, which the framework keeps when it
         * recreates the fragment.
         */
        fun newInstance(args: Bundle): FormOrderFragment {

            return FormOrderFragment().apply {
                arguments = args
            }
        }

    }

    override var layoutResId: Int = R.layout.fragment_form_order
    /**
     * Serialized by MainFragmentHelper from this fragment's tag, the values 2 and true, and the
     * strongPink color.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(MainFragmentHelper(getFragmentTag(),
        2,
        true,
        R.color.strongPink))

    /**
     * Starts empty in initView and is replaced each time the view model sends address items, so
     * the clear observer always empties the adapter in use.
     */
    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Replaced on every edit because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var timer = Timer()
    /**
     * Milliseconds of quiet after the last edit before a search runs.
     */
    private val delayTime = 1000L

    // Restarts the address search timer on every edit so the search runs once typing pauses
    private val addressTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        // Fires before every change, so typing "a" then "b" within a second cancels the task for
        // "a" and runs one search for "ab" a second after the "b".
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            // cancel drops the pending search and purge removes cancelled tasks from the old
            // timer's queue.
            timer?.cancel()
            timer?.purge()
            timer = Timer()

            timer.schedule(object : TimerTask() {
                override fun run() {

                    // This runs on the Timer's own thread, so the field is read back on the main
                    // thread; a screen left before the delay ends has no view and searches nothing.
                    // It reads the field's current text rather than the edit's text, so it searches
                    // the text as it stands once typing pauses.
                    view?.post {
                        val searchText = view?.findViewById<SimpleAutocompleteTextView>(R.id.editAdress)?.editText?.text
                        searchText?.let {

                            viewModel.searchByInputAddress(it.toString())

                        }
                    }

                }
            },delayTime)

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * The adapter is attached before any suggestions exist, so the field can show results as soon
     * as the view model replaces them.
     */
    override fun initView(savedInstanceState: Bundle?) {

        adapter = ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item)
        view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).setKey("ADDRESS")
        view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).editText.setAdapter(adapter)

        // Calls openFormPagePerm at once when the permission is already granted; otherwise it
        // shows the rationale or asks the system.
        openFormPagePermWithPermissionCheck()
    }

    /**
     * Each observer is removed before it is added again, so calling this more than once leaves one
     * observer per LiveData on this fragment.
     */
    override fun initLiveData() {

        viewModel.lvPaymentMethodSelectParams.removeObservers(this)
        viewModel.lvPaymentMethodSelectParams.observe(this, Observer { params ->
            params?.let {

                // The view model answers the payment taps in initController through this observer.
                setPaymentMenthodColors(it)
            }
        })


        viewModel.ldSetTotalPriceParams.removeObservers(this)
        viewModel.ldSetTotalPriceParams.observe(this, Observer { params ->
            params?.let {

                setTotalPriceParams(it)
            }
        })


        viewModel.ldSetDisturbSwitchState.removeObservers(this)
        viewModel.ldSetDisturbSwitchState.observe(this, Observer { state ->
            state?.let {
                view!!.findViewById<SwitchCompat>(R.id.disturb_switch).isChecked = it
            }
        })


        viewModel.ldRequestLocation.removeObservers(this)
        viewModel.ldRequestLocation.observe(this, Observer { params ->
            params?.let {

                // Stopping first makes a location request restart the service rather than rely on
                // a run already going.
                stopLocationService()
                startLocationService()
            }
        })


        viewModel.ldSetAddressItems.removeObservers(this)
        viewModel.ldSetAddressItems.observe(this, Observer { list ->
            list?.let {
                // A new adapter is built around the received list and set on the field, and
                // showDropDown opens the suggestions without waiting for another keystroke.
                adapter =  ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item, it)
                view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).editText.setAdapter(adapter)
                view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).editText.showDropDown()
            }
        })


        viewModel.ldClearAdressItems.removeObservers(this)
        viewModel.ldClearAdressItems.observe(this, Observer {
            it?.let {
                // Empties whichever adapter the field currently uses.
                adapter.clear()
            }
        })


        viewModel.ldSetDelTimeParams.removeObservers(this)
        viewModel.ldSetDelTimeParams.observe(this, Observer { params ->
            params?.let {
                setDelTimeParams(it)
            }
        })


        viewModel.ldSetPhoneText.removeObservers(this)
        viewModel.ldSetPhoneText.observe(this, Observer { params ->
            params?.let {
                setPhoneParams(it)
            }
        })


        viewModel.ldBindAddressObserver.removeObservers(this)
        viewModel.ldBindAddressObserver.observe(this, Observer {  params ->
            params?.let {
                // Until the view model sends this, edits to the address field trigger no search.
                view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).editText.addTextChangedListener(addressTextWatcher)
            }
        })


    }

    /**
     * Each tap only reports to the view model; any visible change comes back through the observers
     * in initLiveData.
     */
    override fun initController() {

        view!!.findViewById<LinearLayout>(R.id.llPayByCash).setOnClickListener {

            viewModel.onPaymentCashSelected()

        }

        view!!.findViewById<LinearLayout>(R.id.llPayByCard).setOnClickListener {

            viewModel.onPaymentCardSelected()

        }

        view!!.findViewById<ImageView>(R.id.back_icon).setOnClickListener {

            requireActivity().onBackPressed()

        }

        view!!.findViewById<LinearLayout>(R.id.llPerformPayment).setOnClickListener {

            // The address, comment and switch state are read when the button is tapped; the phone
            // has already been passed to the view model by the callback below.
            viewModel.onFormBtnClicked(
                    view!!.findViewById<SimpleAutocompleteTextView>(R.id.editAdress).text,
                    view!!.findViewById<SimpleTitleEditText>(R.id.editComment).getText(),
                    view!!.findViewById<SwitchCompat>(R.id.disturb_switch).isChecked
            )

        }

        // Called with the country code and number as two strings.
        view!!.findViewById<PhoneFormatEditText>(R.id.phone_edit).setOnPhoneFilled {countryCode, phoneNumber ->

            viewModel.setPhone(countryCode, phoneNumber)

        }

        view!!.findViewById<TextView>(R.id.disturb_description_text).setOnClickListener {

            // The current switch state goes along, and the view model can set the switch through
            // ldSetDisturbSwitchState.
            viewModel.onDisturbTextClicked(view!!.findViewById<SwitchCompat>(R.id.disturb_switch).isChecked)

        }

        view!!.findViewById<CustomSpinner>(R.id.spin_del_time).setOnSelectedListener {

            viewModel.setDelTimeSelection(it)
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which then calls the granted, denied or
        // never-ask-again method below.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * CASH_COLOR and CARD_COLOR hold color resource ids, resolved here to color values; each
     * option's icon tint and label share one color, so the chosen and unchosen options can differ.
     */
    private fun setPaymentMenthodColors(params: Bundle) {

        val cashColor = ContextCompat.getColor(requireContext(), params.getInt("CASH_COLOR") )
        val cardColor = ContextCompat.getColor(requireContext(), params.getInt("CARD_COLOR") )

        view!!.findViewById<ImageView>(R.id.ivCash).setColorFilter(cashColor)
        view!!.findViewById<TextView>(R.id.tvCash).setTextColor(cashColor)

        view!!.findViewById<ImageView>(R.id.ivCard).setColorFilter(cardColor)
        view!!.findViewById<TextView>(R.id.tvCard).setTextColor(cardColor)
    }



    /**
     * The delivery total appears twice, in the sum row and on the payment button.
     */
    private fun setTotalPriceParams(params: Bundle) {

        val deliveryPrice = params.getString("BASKET_DELIVERY_TOTAL_PRICE")

        view!!.findViewById<TextView>(R.id.product_count_title).text = params.getString("BASKET_TOTAL_COUNT")
        view!!.findViewById<TextView>(R.id.product_count_value).text = params.getString("BASKET_TOTAL_PRICE")
        view!!.findViewById<TextView>(R.id.delivery_value).text = params.getString("BASKET_DELIVERY_PRICE")
        view!!.findViewById<TextView>(R.id.sum_value).text = deliveryPrice
        view!!.findViewById<TextView>(R.id.payment_sum).text = deliveryPrice
    }



    /**
     * The built intent is handed to LocationTrackerService.startJob rather than passed to
     * startService directly.
     */
    private fun startLocationService() {

        val locationService = Intent(requireActivity(), LocationTrackerService::class.java)
        LocationTrackerService.startJob(requireContext(), locationService)

    }



    private fun stopLocationService() {

        val locationService = Intent(requireActivity(), LocationTrackerService::class.java)
        // Stops the service through the activity with an intent for the same class that
        // startLocationService uses.
        requireActivity().stopService(locationService)

    }





    /**
     * The two Ints go to the spinner's hint and prompt setters, and the list becomes its items.
     */
    private fun setDelTimeParams(params: Triple<Int, Int, List<String?>>) {

        view!!.findViewById<CustomSpinner>(R.id.spin_del_time).setHintText(params.first)
        view!!.findViewById<CustomSpinner>(R.id.spin_del_time).setPromptText(params.second)
        view!!.findViewById<CustomSpinner>(R.id.spin_del_time).setItems(params.third)

    }

    private fun setPhoneParams(params: Pair<String, String>) {

        view!!.findViewById<PhoneFormatEditText>(R.id.phone_edit).setPhoneData(params.first, params.second)

    }

    /**
     * Builds a URI whose scheme comes from the field_package string and whose body is this app's
     * package name, opening the app details screen where the user can grant the permission by
     * hand.
     */
    private fun parseSettingsParams() {
        val packageName = requireContext().getString(R.string.field_package)
        val appSettings = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data =  Uri.fromParts(packageName, requireContext().packageName, null)
        }
        activity?.startActivity(appSettings)
    }


    /**
     * Runs only once fine location is granted: the view model is told GPS is usable and the
     * location service starts.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun openFormPagePerm() {

        Log.i(getFragmentTag(), "openFormPagePerm")
        viewModel.setGpsPermissionEnabled()
        startLocationService()

    }

    /**
     * proceed asks the system again; cancel makes the dispatcher call deniedOpenFormPagePerm.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showRatOpenFormPagePerm(request: PermissionRequest) {

        val alertDialog = AlertDialog.Builder(requireContext())
                .setMessage(R.string.message_need_perm_for_gps)
                .setPositiveButton(R.string.label_yes) { dialogInterface, i ->
                    request.proceed()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.label_no) {dialogInterface, i ->
                    request.cancel()
                    dialogInterface.dismiss()
                }.show()

        // Button colors are set on the dialog that show() returned.
        alertDialog.setPositiiveBtnTextColor(R.color.strongPink)
        alertDialog.setNegativeBtnTextColor(R.color.strongPink)

    }

    /**
     * Also reached when the rationale dialog is declined.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun deniedOpenFormPagePerm() {

        viewModel.setGpsPermissionDisabled()

    }

    /**
     * Answering yes sends the user to settings without changing the view model; answering no marks
     * GPS as disabled, as a plain denial does.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onNeverAskAgainOpenFormPagePerm() {

        val alertDialog = AlertDialog.Builder(requireContext())
                .setMessage(R.string.error_perm_denied_before)
                .setPositiveButton(R.string.label_yes) { dialogInterface, i ->
                    parseSettingsParams()
                    dialogInterface.dismiss()
                }.setNegativeButton(R.string.label_no) { dialogInterface, i ->
                    viewModel.setGpsPermissionDisabled()
                    dialogInterface.dismiss()
                }.show()

        alertDialog.setPositiiveBtnTextColor(R.color.strongPink)
        alertDialog.setNegativeBtnTextColor(R.color.strongPink)

    }

}
