/*
 * Drives the basket and order-form screens of MainActivity under Robolectric, checking both what
 * the screen shows and the server's basket as read back through get and post. openBasket logs a
 * customer in, seeds the server basket, opens the basket tab and waits until ordering is possible;
 * openForm builds on it and taps through to FormOrderFragment. Location lookups go through
 * JobScheduler: the app enqueues LocationTrackerService, and runLocationJob acts as the scheduler
 * by cancelling the pending job and calling onHandleWork on a newly created service. The @Before
 * step clears a static JobIntentService map so that each test's enqueues are tied to that test's
 * application.
 */
package thousand.group.alcovitamobile

import android.Manifest
import android.app.job.JobScheduler
import android.location.Location
import android.location.LocationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global_utils.custom_views.CustomSpinner
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleAutocompleteTextView
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleTitleEditText
import thousand.group.alcovitamobile.global_utils.services.other_services.LocationTrackerService
import thousand.group.alcovitamobile.views.main.views.BasketFragment
import thousand.group.alcovitamobile.views.main.views.FormOrderFragment
import thousand.group.alcovitamobile.views.main.views.HomeFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity

class BasketTest : AppTest() {

    /**
     * Access token of the customer logged in by openBasket; tests use it to change the server
     * basket without going through the app.
     */
    private lateinit var token: String

    /** JobIntentService keeps its job enqueuers in a static map, bound to the first test's application. */
    @Before
    fun forgetJobEnqueuers() {
        // The field is static, so it is read with a null receiver; clearing it runs before every
        // test because of @Before.
        val enqueuers = JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }
        (enqueuers.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun basketShowsRowsAndTotalsAndPlusMinusDeleteChangeTheServerBasket() {
        // Product 1 with count 2 and product 9 with count 1; the two rows give "Товаров: 2".
        val activity = openBasket(1 to 2, 9 to 1)
        val list = activity.view<RecyclerView>(R.id.basketsList)
        // Worked numbers: 2 × 24 000 for product 1 plus 8 900 for product 9 gives 56 900, and 56
        // 900 + 1 000 gives the 57 900 total.
        assertTrue(texts(activity).toString(),
            texts(activity).containsAll(listOf("Товаров: 2", "56 900 ₸", "1 000 ₸", "57 900 ₸")))
        val order = activity.view<View>(R.id.form_order_btn)
        assertTrue(order.isEnabled)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Calling onLost on every registered network callback makes the app believe the network is
        // gone; the order button must then turn off, and online() turns it back on.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        waitFor("order off without a network") { !order.isEnabled }
        online(activity)
        waitFor("order on again") { order.isEnabled }

        // Plus takes product 1 from 2 to 3, so the total rises by one unit: 57 900 + 24 000 = 81
        // 900.
        row(list, 0).findViewById<View>(R.id.plus_btn).performClick()
        waitFor("plus") { serverBasket() == listOf(1L to 3, 9L to 1) && texts(activity).contains("81 900 ₸") }
        assertEquals("3", row(list, 0).findViewById<TextView>(R.id.count_text).text.toString())

        row(list, 0).findViewById<View>(R.id.minus_btn).performClick()
        // Minus returns to count 2 and the original 57 900.
        waitFor("minus") { serverBasket() == listOf(1L to 2, 9L to 1) && texts(activity).contains("57 900 ₸") }

        row(list, 1).findViewById<View>(R.id.delete_icon).performClick()
        // Deleting row 1 removes product 9, leaving 2 × 24 000 = 48 000 and 49 000 with the 1 000
        // on top.
        waitFor("delete") { serverBasket() == listOf(1L to 2) && list.adapter?.itemCount == 1 }
        assertTrue(texts(activity).containsAll(listOf("Товаров: 1", "48 000 ₸", "49 000 ₸")))

        row(list, 0).findViewById<View>(R.id.delete_icon).performClick()
        // Deleting the last row shows the empty-basket text, empties the server basket and
        // disables ordering.
        waitFor("empty basket") { activity.view<View>(R.id.tv_nothing).visibility == View.VISIBLE }
        assertEquals(emptyList<Pair<Long, Int>>(), serverBasket())
        assertFalse(order.isEnabled)
    }

    @Test
    fun formOrderFindsTheAddressNearTheLocationAndSendsTheOrder() {
        // Fine and coarse location are granted before the form opens, so the form does not stop to
        // ask for permission.
        grantLocation()
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The GPS provider is enabled and given a fixed last known location near which the address
        // search looks.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.24; longitude = 76.91 })
        val activity = openForm(1 to 2)
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Товаров: 1", "48 000 ₸", "49 000 ₸")))
        // The form enqueued a location job on opening; runLocationJob asserts that and runs it.
        runLocationJob()

        val address = activity.view<SimpleAutocompleteTextView>(R.id.editAdress).editText
        address.setText("Абая")
        // Typing an address enqueues the location job again, and a second run is what delivers the
        // suggestions.
        waitFor("location asked") { pendingLocationJob() }
        runLocationJob()
        waitFor("address suggestions") { address.adapter?.count == 1 && address.isPopupShowing }
        assertEquals("Алматы, проспект Абая, 52", address.adapter.getItem(0))
        // Picking the suggestion enqueues yet another job, which the test only checks for and does
        // not run.
        address.setText(address.adapter.getItem(0).toString())
        waitFor("location asked again") { pendingLocationJob() }

        // Position 2 of the delivery-time spinner; chooseDeliveryTime waits until the choice is
        // shown.
        chooseDeliveryTime(activity, 2)
        activity.view<SimpleTitleEditText>(R.id.editComment).getEditText().setText("Домофон 12")
        activity.view<View>(R.id.disturb_description_text).performClick()
        waitFor("switch") { activity.view<SwitchCompat>(R.id.disturb_switch).isChecked }
        activity.view<View>(R.id.llPayByCard).performClick()
        // The chosen payment method is marked only by its text colour.
        waitFor("card chosen") { activity.view<TextView>(R.id.tvCard).currentTextColor == activity.getColor(R.color.pinkRed) }
        activity.view<View>(R.id.llPerformPayment).performClick()
        waitForDialog("Заказ оформлен")
        // Advances the main looper's clock by a second, so delayed work queued after the success
        // dialog runs before Home is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("home") { activity.topFragment() is HomeFragment }

        // The first finished order, as the server stores it; total_price "49000" is 48 000 of
        // goods plus 1 000.
        val order = get("basket/done_basket/get").getAsJsonArray("data")[0].asJsonObject
        assertEquals("Алматы, проспект Абая, 52", order["address"].asString)
        assertEquals("Домофон 12", order["comment"].asString)
        assertEquals("49000", order["total_price"].asString)
        assertEquals(emptyList<Pair<Long, Int>>(), serverBasket())
    }

    @Test
    fun formChecksAddressPhoneDeliveryTimeLocationAndServerReplies() {
        grantLocation()
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // With both providers off, running the location job must end in the GPS-off dialog.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(locations).setProviderEnabled(it, false) }
        val activity = openForm(1 to 1)
        runLocationJob()
        waitForDialog(activity.getString(R.string.error_gps_is_turned_off))

        val send = activity.view<View>(R.id.llPerformPayment)
        send.performClick()
        // An empty address is the first thing rejected when sending.
        waitForDialog(activity.getString(R.string.error_enter_address))

        activity.view<SimpleAutocompleteTextView>(R.id.editAdress).editText.setText("Алматы, улица Толе би, 101")
        val phone = activity.view<View>(R.id.phone_edit).findViewById<EditText>(R.id.phone_edit_text)
        // The phone field starts filled and formatted from the logged-in customer; "701123" then
        // has too few digits.
        assertEquals("(701) 123-45-67", phone.text.toString())
        phone.setText("701123")
        send.performClick()
        waitForDialog(activity.getString(R.string.error_phone_not_filled))

        phone.setText("7011234567")
        send.performClick()
        // With address and phone valid, a missing delivery time is the next rejection.
        waitForDialog(activity.getString(R.string.error_del_time))

        chooseDeliveryTime(activity, 4)
        // Emptying the server basket behind the app means every local check passes and the
        // "Корзина пуста" text comes from the server's reply, while the form stays open.
        post("basket/product_delete", form("product_id" to "1"), token)
        send.performClick()
        waitFor("server error") { dialogMessage()?.contains("Корзина пуста") == true }
        assertTrue(activity.topFragment() is FormOrderFragment)
    }

    @Test
    fun leavingTheFormWhileTheAddressSearchWaitsCrashesNothing() {
        grantLocation()
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // previous handler is restored in finally.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val activity = openForm(1 to 1)
            activity.view<SimpleAutocompleteTextView>(R.id.editAdress).editText.setText("Абая")
            // Leaving the form right after typing, while the delayed address search is still
            // pending.
            activity.onBackPressed()
            waitFor("basket") { activity.topFragment() is BasketFragment }
            val end = System.currentTimeMillis() + 1500
            // Waits 1.5 s of wall-clock time, so the pending search delay runs out while the form
            // is already gone.
            waitFor("search delay over") { System.currentTimeMillis() > end }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun refusedLocationOffersTheAppSettings() {
        // No grantLocation here, so opening the form requests the permission.
        val activity = openForm(1 to 1)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Every requested permission is answered as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitForDialog(activity.getString(R.string.error_perm_denied_before))
        // Clears earlier recorded starts, so the next one peeked is the one started by the dialog
        // button.
        shadowOf(activity).clearNextStartedActivities()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("settings") { shadowOf(activity).peekNextStartedActivity() != null }
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:${activity.packageName}", settings.data.toString())
        // After a refusal no location job is left pending.
        assertFalse(pendingLocationJob())
    }

    /**
     * Selects [position] on the delivery-time spinner and waits until the selection is laid out
     * and its text is visible on screen.
     */
    private fun chooseDeliveryTime(activity: MainActivity, position: Int) {
        val spinner = activity.view<CustomSpinner>(R.id.spin_del_time)
        spinner.setSelection(position)
        waitFor("delivery time") { spinner.selectedItemPosition == position && spinner.selectedView != null &&
            texts(activity).contains(spinner.selectedItem as String) }
    }

    /**
     * Passes only when the latest dialog's message equals [text] exactly.
     */
    private fun waitForDialog(text: String) = waitFor("dialog $text") { dialogMessage() == text }

    /**
     * Each pair is a product id and a count posted to basket/product_plus before launch; the wait
     * requires one row per pair, so ids must be distinct.
     */
    private fun openBasket(vararg lines: Pair<Int, Int>): MainActivity {
        token = loginCustomer().token!!
        // A phone that has run the app before: no first-launch offer (a 10 s real-time timer) over the screens.
        LocaleStorage.setFirstTimeLaunched(false)
        lines.forEach { post("basket/product_plus", form("product_id" to "${it.first}", "count" to "${it.second}"), token) }
        val activity = launch()
        // Setting the selected item of the bottom navigation opens the basket tab as a tap would.
        activity.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_basket
        waitFor("basket screen") { activity.topFragment() is BasketFragment }
        val list = activity.view<RecyclerView>(R.id.basketsList)
        waitFor("basket rows") { list.adapter?.itemCount == lines.size }
        online(activity)
        waitFor("order button") { activity.view<View>(R.id.form_order_btn).isEnabled }
        return activity
    }

    /**
     * The form heading counts rows, not units: openForm(1 to 2) waits for "Товаров: 1".
     */
    private fun openForm(vararg lines: Pair<Int, Int>): MainActivity {
        val activity = openBasket(*lines)
        activity.view<View>(R.id.form_order_btn).performClick()
        waitFor("order form") { activity.topFragment() is FormOrderFragment }
        waitFor("form filled") { texts(activity).contains("Товаров: ${lines.size}") }
        return activity
    }

    /** The visible texts, with the no-break spaces of the app's number grouping as plain ones. */
    private fun texts(activity: MainActivity) = screenTexts(activity).map { it.replace('\u00a0', ' ') }

    /**
     * A RecyclerView only has holders for laid-out positions, so the row is scrolled into view
     * first and the test waits until its holder exists.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Looked up on every access from the current test's application.
     */
    private val jobs get() = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)

    /**
     * True only when a job with LocationTrackerService.JOB_ID is pending and it targets that
     * service class.
     */
    private fun pendingLocationJob() = jobs.getPendingJob(LocationTrackerService.JOB_ID)
        ?.service?.className == LocationTrackerService::class.java.name

    /** Plays the job scheduler: hands the enqueued work to a LocationTrackerService. */
    private fun runLocationJob() {
        assertTrue(pendingLocationJob())
        // Cancelling first means a later pendingLocationJob() is true only if the app enqueues
        // again.
        jobs.cancel(LocationTrackerService.JOB_ID)
        val service = Robolectric.buildService(LocationTrackerService::class.java).create().get()
        // onHandleWork is protected, so it is called through reflection, with an empty Intent.
        LocationTrackerService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent())
    }

    /**
     * The server's active basket as (product id, count) pairs in the server's order, compared
     * against lists such as listOf(1L to 2, 9L to 1).
     */
    private fun serverBasket() = get("basket/get_active").getAsJsonArray("products")
        .map { it.asJsonObject["id"].asLong to it.asJsonObject["count"].asInt }

    /**
     * A multipart form body with one form-data field per pair, as the basket endpoints take it.
     */
    private fun form(vararg parts: Pair<String, String>) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build()
}
