/*
 * Drives the sign-in screens end to end against the replacement server. Each test opens
 * AuthActivity the way MainActivity requests it, types into the forms, taps buttons and linked
 * text, and waits for the message dialog the app shows. Outcomes are checked on screen and on the
 * server side, through user/get_by_id, the SMS codes the server records, and fresh logins. The
 * account helper sets process-wide system properties that the social sign-ins answer with. App
 * timers advance only through passTime.
 */
package thousand.group.alcovitamobile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.auth.views.ForgetPasswordFragment
import thousand.group.alcovitamobile.views.auth.views.LoginFragment
import thousand.group.alcovitamobile.views.auth.views.SignUpFragment
import thousand.group.alcovitamobile.views.main.views.HomeFragment
import thousand.group.alcovitamobile.views.main.views.InfoDetailFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity
import thousand.group.alcovitamobile.views.main.views.OfferSignUpDialogFragment

class AuthTest : AppTest() {

    /**
     * Set by openLogin and read by finishesLoggedIn, so that helper works only after openLogin has
     * run.
     */
    private lateinit var main: MainActivity
    /**
     * The intent MainActivity started, needed to hand the login result back to it.
     */
    private lateinit var loginIntent: Intent

    /**
     * System properties outlive a test, so without this an account set in one test would answer
     * the next test's sign-ins.
     */
    @After
    fun noAccount() = listOf("email", "first_name", "last_name", "phone").forEach { System.clearProperty("stub.account.$it") }

    /** The one account the Google, Facebook and VK stand-ins sign in. */
    private fun account(email: String, first: String, last: String, phone: String? = null) {
        // Cleared first so that a phone from an earlier call does not remain when this call gives
        // none.
        noAccount()
        System.setProperty("stub.account.email", email)
        System.setProperty("stub.account.first_name", first)
        System.setProperty("stub.account.last_name", last)
        phone?.let { System.setProperty("stub.account.phone", it) }
    }

    /** A tab that needs login starts AuthActivity for result 3; it is run as the system would. */
    private fun openLogin(): AuthActivity {
        // Not a first launch: the offer dialog (its own test) stays out of the way.
        LocaleStorage.setFirstTimeLaunched(false)
        main = launch()
        // With no stored token, choosing the profile tab makes MainActivity start the login screen
        // for a result.
        main.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_profile
        waitFor("login request") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(3, started.requestCode)
        loginIntent = started.intent
        // Robolectric only records the started activity, so the test builds it from the recorded
        // intent.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, loginIntent).setup().get()
        // Reported again so that the callbacks AuthActivity has just registered hear the network
        // too.
        online(auth)
        waitFor("login page") { auth.topFragment() is LoginFragment }
        return auth
    }

    /** Lets the app's own timers run (the looper clock moves only when told). */
    private fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** After a success the screen closes itself; its result goes back to MainActivity, which shows Home. */
    private fun finishesLoggedIn(auth: AuthActivity) {
        // Lets the app's delay before closing run out; the test then waits for the screen to
        // finish.
        passTime(1000)
        waitFor("login screen closed") { auth.isFinishing }
        // 1 is the result code AuthActivity sets after a successful sign-in.
        assertEquals(1, shadowOf(auth).resultCode)
        // Kept so that the wait below needs a newly shown HomeFragment, not the one already on
        // top.
        val before = main.topFragment()
        shadowOf(main).receiveResult(loginIntent, shadowOf(auth).resultCode, null)
        waitFor("home again") { main.topFragment() is HomeFragment && main.topFragment() !== before }
        assertTrue(LocaleStorage.tokenIsNotEmpty())
    }

    private fun AuthActivity.page(): View = topFragment()!!.requireView()

    /**
     * Several included fields reuse the id simple_edit_text, so inside scopes the lookup to one
     * container such as et_name.
     */
    private fun AuthActivity.type(id: Int, text: String, inside: Int = View.NO_ID) =
        (if (inside == View.NO_ID) page() else page().findViewById(inside)).findViewById<EditText>(id).setText(text)

    private fun AuthActivity.tap(id: Int) = page().findViewById<View>(id).performClick()

    private fun AuthActivity.textOf(id: Int, inside: Int) =
        page().findViewById<View>(inside).findViewById<TextView>(id).text.toString()

    /** Taps the linked part [label] of a text (the app links parts with ClickableSpan). */
    private fun AuthActivity.tapLink(id: Int, label: String) {
        val view = page().findViewById<TextView>(id)
        val text = view.text as Spanned
        // The span is picked by the exact text it covers; first() throws when no linked part
        // matches label.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == label }.onClick(view)
    }

    /** Types the code one digit a key press, each handled before the next as on a phone. */
    private fun AuthActivity.typeCode(code: String) = code.forEachIndexed { i, c ->
        type(listOf(R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4)[i], c.toString(), R.id.codeView)
        // Idling here flushes the work the app posts for the digit just typed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Shifts each digit up by one and wraps 9 to 0, so "4709" gives "5810" and no digit matches
     * the real code.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    private fun AuthActivity.select(spinner: Int, position: Int) {
        // The spinner's adapter may be filled after the page shows, so the test waits until the
        // position exists.
        waitFor("spinner items") { page().findViewById<Spinner>(spinner).adapter.count > position }
        page().findViewById<Spinner>(spinner).setSelection(position)
        passTime(100)
    }

    private fun AuthActivity.pickDate() {
        tap(R.id.tv_date)
        // Waits for the library's date picker and then accepts the date it opens with.
        waitFor("date picker") { ShadowDialog.getLatestDialog() is com.tsongkha.spinnerdatepicker.DatePickerDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        passTime(100)
    }

    private fun waitDialog(text: String) = waitFor("dialog \"$text\"") { dialogMessage() == text }

    /** Taps [button] with no dialog open and waits for the message [text]. */
    private fun AuthActivity.tapShows(button: Int, text: String) {
        // Closing the earlier dialog means a repeated message, such as the same error twice, must
        // come from a new dialog, because dialogMessage reads only the latest dialog that is
        // showing.
        ShadowDialog.getLatestDialog()?.dismiss()
        tap(button)
        waitDialog(text)
    }

    private fun AuthActivity.tapShows(button: Int, res: Int) = tapShows(button, getString(res))

    /** Taps a sign-in button; Google and VK answer through an activity result, as their apps do. */
    private fun AuthActivity.socialTap(button: Int) {
        tap(button)
        // The Facebook button starts no activity for a result, so there is nothing to answer.
        if (button == R.id.btn_fb) return
        waitFor("sign-in app") { shadowOf(this).peekNextStartedActivityForResult() != null }
        val started = shadowOf(this).nextStartedActivityForResult
        // The started intent itself is returned as the result data, with RESULT_OK.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, started.intent)
    }

    @Test
    fun loginByPhoneAndPasswordGoesBackToHome() {
        val auth = openLogin()
        auth.type(R.id.phone_edit_text, CUSTOMER_PHONE)
        auth.type(R.id.password_et, CUSTOMER_PASSWORD)
        auth.tapShows(R.id.login_btn, R.string.success_login)
        finishesLoggedIn(auth)
        // get sends the stored token, so this proves the session belongs to the customer.
        assertEquals(CUSTOMER_PHONE, get("user/get_by_id").get("phone").asString)
    }

    @Test
    fun loginChecksPhoneAndPasswordAndShowsServerError() {
        val auth = openLogin()
        // An empty form fails on the phone first.
        auth.tapShows(R.id.login_btn, R.string.error_phone_not_filled)
        // Nine digits, one fewer than CUSTOMER_PHONE, count as not filled.
        auth.type(R.id.phone_edit_text, "701123456")
        auth.type(R.id.password_et, CUSTOMER_PASSWORD)
        auth.tapShows(R.id.login_btn, R.string.error_phone_not_filled)
        auth.type(R.id.phone_edit_text, CUSTOMER_PHONE)
        // A password made only of spaces is rejected before any request.
        auth.type(R.id.password_et, "  ")
        auth.tapShows(R.id.login_btn, R.string.error_password_incorrect)
        auth.type(R.id.password_et, "wrong1")
        // The server's own text is shown unchanged.
        auth.tapShows(R.id.login_btn, "Неверный номер телефона или пароль")
        // Even after the closing delay, the screen stays open and no token is saved.
        passTime(1000)
        assertFalse(auth.isFinishing)
        assertFalse(LocaleStorage.tokenIsNotEmpty())
    }

    @Test
    fun signUpWithSmsCodeLogsIn() {
        val auth = openLogin()
        auth.tapLink(R.id.bottom_desc_text, auth.getString(R.string.label_create_new))
        waitFor("sign-up page") { auth.topFragment() is SignUpFragment }
        // The terms link shows the server's page, and back returns to the form.
        auth.tapLink(R.id.bottom_desc_text, auth.getString(R.string.label_terms_of_use))
        waitFor("terms page") { auth.topFragment() is InfoDetailFragment }
        waitFor("terms text") {
            // The terms page loads its HTML through loadData, which the WebView shadow records.
            shadowOf(auth.page().findViewById<WebView>(R.id.web_view)).lastLoadData?.data?.contains("Пользовательское соглашение") == true
        }
        assertTrue(screenTexts(auth).contains(auth.getString(R.string.label_terms_of_use_desc)))
        auth.onBackPressed()
        // The view check waits until the restored fragment has rebuilt its layout.
        waitFor("sign-up again") { auth.topFragment() is SignUpFragment && auth.topFragment()!!.view != null }

        auth.type(R.id.simple_edit_text, "Айгуль", inside = R.id.et_name)
        auth.type(R.id.simple_edit_text, "aigul@mail.kz", inside = R.id.et_email)
        auth.type(R.id.phone_edit_text, "7051112233")
        auth.type(R.id.password_et, "pass12")
        auth.select(R.id.spin_gender, 2)
        auth.select(R.id.spin_city, 2)
        auth.pickDate()
        // The server's reply repeats the number with its country code.
        auth.tapShows(R.id.sign_btn, "Код отправлен на +7 7051112233")
        passTime(1000)
        // Once the code is sent, the form panel hides and the code panel shows.
        assertEquals(View.GONE, auth.page().findViewById<View>(R.id.menu_reg_panel).visibility)
        assertEquals(View.VISIBLE, auth.page().findViewById<View>(R.id.forget_layout).visibility)
        val timer = auth.page().findViewById<TextView>(R.id.code_timer_text)
        // One second into the countdown, the label reads 00:05 or 00:06; the link stays disabled
        // until the countdown ends.
        assertTrue(timer.text.toString(), timer.text.matches(Regex("00:0[56]")))
        assertFalse(timer.isEnabled)
        // Once the timer runs out, the link asks the server for a new code.
        passTime(6000)
        assertTrue(timer.isEnabled)
        auth.tapLink(R.id.code_timer_text, auth.getString(R.string.label_timer_part))
        // A new code restarts the countdown, which disables the link again.
        waitFor("timer again") { !timer.isEnabled }

        // The confirm button is disabled before any digit is typed; it becomes enabled once the
        // four fields are filled.
        assertFalse(auth.page().findViewById<View>(R.id.assert_code_btn).isEnabled)
        // smsCode reads the code the server recorded for that number; !! fails the test if no code
        // was sent.
        auth.typeCode(server.smsCode("7051112233")!!)
        waitFor("confirm enabled") { auth.page().findViewById<View>(R.id.assert_code_btn).isEnabled }
        auth.tapShows(R.id.assert_code_btn, R.string.success_registered)
        finishesLoggedIn(auth)
        val user = get("user/get_by_id")
        assertEquals("Айгуль", user.get("name").asString)
        assertEquals("aigul@mail.kz", user.get("email").asString)
    }

    @Test
    fun signUpChecksFieldsAndCodeAndGoesBack() {
        val auth = openLogin()
        auth.tapLink(R.id.bottom_desc_text, auth.getString(R.string.label_create_new))
        waitFor("sign-up page") { auth.topFragment() is SignUpFragment }
        // A name of one space is rejected. The checks then run in the order name, date, gender,
        // city, email, phone and password, with one message per tap.
        auth.type(R.id.simple_edit_text, " ", inside = R.id.et_name)
        auth.tapShows(R.id.sign_btn, R.string.error_name)
        auth.type(R.id.simple_edit_text, "Айгуль", inside = R.id.et_name)
        auth.tapShows(R.id.sign_btn, R.string.error_date)
        auth.pickDate()
        auth.tapShows(R.id.sign_btn, R.string.error_gender)
        auth.select(R.id.spin_gender, 1)
        auth.tapShows(R.id.sign_btn, R.string.error_city)
        auth.select(R.id.spin_city, 1)
        auth.tapShows(R.id.sign_btn, R.string.error_email)
        // An address without a dot in its domain still fails the email check.
        auth.type(R.id.simple_edit_text, "aigul@mail", inside = R.id.et_email)
        auth.tapShows(R.id.sign_btn, R.string.error_email)
        auth.type(R.id.simple_edit_text, "aigul@mail.kz", inside = R.id.et_email)
        auth.type(R.id.phone_edit_text, "705111223")
        auth.tapShows(R.id.sign_btn, R.string.error_phone_not_filled)
        auth.type(R.id.phone_edit_text, CUSTOMER_PHONE)
        auth.tapShows(R.id.sign_btn, R.string.error_password_incorrect)
        // A taken number: the server's answer is shown and the form stays.
        auth.type(R.id.password_et, "pass12")
        auth.tapShows(R.id.sign_btn, "Номер +7 $CUSTOMER_PHONE уже зарегистрирован")
        auth.type(R.id.phone_edit_text, "7051112233")
        auth.tapShows(R.id.sign_btn, "Код отправлен на +7 7051112233")
        passTime(1000)
        // A wrong code shows the server's answer; back leads to the form, then to the login page.
        auth.typeCode(wrong(server.smsCode("7051112233")!!))
        waitFor("confirm enabled") { auth.page().findViewById<View>(R.id.assert_code_btn).isEnabled }
        auth.tapShows(R.id.assert_code_btn, "Неверный код из SMS")
        auth.tap(R.id.back_icon)
        waitFor("form again") { auth.page().findViewById<View>(R.id.menu_reg_panel).visibility == View.VISIBLE }
        assertEquals(View.GONE, auth.page().findViewById<View>(R.id.forget_layout).visibility)
        auth.tap(R.id.back_icon)
        waitFor("login page") { auth.topFragment() is LoginFragment }
        assertFalse(LocaleStorage.tokenIsNotEmpty())
    }

    @Test
    fun forgottenPasswordIsReplacedThroughSmsCode() {
        val auth = openLogin()
        auth.tapLink(R.id.forget_password_text, auth.getString(R.string.label_forget_password))
        waitFor("restore page") { auth.topFragment() is ForgetPasswordFragment }
        auth.type(R.id.phone_edit_text, CUSTOMER_PHONE)
        auth.tap(R.id.send_number_btn)
        // A known number moves the page from its first panel to the code panel.
        waitFor("code page") { auth.page().findViewById<View>(R.id.forget_layout_2).visibility == View.VISIBLE }
        auth.typeCode(server.smsCode(CUSTOMER_PHONE)!!)
        // No button is tapped: the code is checked once all digits are typed, and the new-password
        // panel then shows.
        waitFor("password page") { auth.page().findViewById<View>(R.id.forget_layout_3).visibility == View.VISIBLE }
        auth.type(R.id.password_et, "newpass7")
        auth.tapShows(R.id.send_new_code_btn, R.string.success_password_is_changed)
        finishesLoggedIn(auth)
        // A fresh login with the new password proves that the server changed it.
        assertEquals(CUSTOMER_PHONE, loginAs(CUSTOMER_PHONE, "newpass7").phone)
    }

    @Test
    fun forgottenPasswordChecksPhoneAndCode() {
        val auth = openLogin()
        auth.tapLink(R.id.forget_password_text, auth.getString(R.string.label_forget_password))
        waitFor("restore page") { auth.topFragment() is ForgetPasswordFragment }
        auth.tapShows(R.id.send_number_btn, R.string.error_phone_not_filled)
        auth.type(R.id.phone_edit_text, "7050000000")
        // An unknown number gets the server's not-found message.
        auth.tapShows(R.id.send_number_btn, "Пользователь с таким номером не найден")
        auth.type(R.id.phone_edit_text, CUSTOMER_PHONE)
        auth.tap(R.id.send_number_btn)
        waitFor("code page") { auth.page().findViewById<View>(R.id.forget_layout_2).visibility == View.VISIBLE }
        auth.typeCode(wrong(server.smsCode(CUSTOMER_PHONE)!!))
        // A wrong code is also checked without a tap, and the page stays on the code panel.
        waitDialog("Неверный код из SMS")
        assertEquals(View.VISIBLE, auth.page().findViewById<View>(R.id.forget_layout_2).visibility)
        auth.tap(R.id.back_icon)
        waitFor("phone page") { auth.page().findViewById<View>(R.id.forget_layout_1).visibility == View.VISIBLE }
        auth.tap(R.id.back_icon)
        waitFor("login page") { auth.topFragment() is LoginFragment }
        // The old password still works, so the failed attempts changed nothing.
        assertEquals(CUSTOMER_PHONE, loginAs(CUSTOMER_PHONE, CUSTOMER_PASSWORD).phone)
    }

    @Test
    fun googleLoginOfKnownEmail() {
        val auth = openLogin()
        // CUSTOMER_EMAIL is the email the server holds for the customer, so the social sign-in
        // finds that account.
        account(CUSTOMER_EMAIL, "Айгерим", "Сапарова")
        auth.socialTap(R.id.btn_google)
        waitDialog(auth.getString(R.string.success_login))
        finishesLoggedIn(auth)
        assertEquals(CUSTOMER_PHONE, get("user/get_by_id").get("phone").asString)
    }

    @Test
    fun facebookLoginOfKnownEmail() {
        val auth = openLogin()
        account(CUSTOMER_EMAIL, "Айгерим", "Сапарова")
        auth.socialTap(R.id.btn_fb)
        waitDialog(auth.getString(R.string.success_login))
        finishesLoggedIn(auth)
        assertEquals(CUSTOMER_PHONE, get("user/get_by_id").get("phone").asString)
    }

    @Test
    fun vkLoginOfKnownEmail() {
        val auth = openLogin()
        // The VK account also carries a phone: 7 followed by CUSTOMER_PHONE.
        account(CUSTOMER_EMAIL, "Айгерим", "Сапарова", "77011234567")
        auth.socialTap(R.id.btn_vk)
        waitDialog(auth.getString(R.string.success_login))
        finishesLoggedIn(auth)
        assertEquals(CUSTOMER_PHONE, get("user/get_by_id").get("phone").asString)
    }

    @Test
    fun socialLoginThatFailsShowsWhy() {
        val auth = openLogin()
        account(CUSTOMER_EMAIL, "Айгерим", "Сапарова")
        // With the server stopped, the sign-in call cannot connect, and the app shows its
        // connection error.
        server.stop()
        auth.socialTap(R.id.btn_google)
        waitDialog(auth.getString(R.string.error_internet_connection))
        assertFalse(LocaleStorage.tokenIsNotEmpty())
    }

    @Test
    fun unknownSocialAccountOpensSignUpThatEachServicePrefills() {
        val auth = openLogin()
        // No account is set yet, so the Facebook sign-in fails with its own error.
        auth.tapShows(R.id.btn_fb, R.string.error_facebook_error)
        account("new@mail.kz", "Данияр", "Ахметов")
        // An email the server does not know leads to sign-up instead of a session.
        auth.socialTap(R.id.btn_google)
        waitFor("sign-up page") { auth.topFragment() is SignUpFragment }
        assertFalse(LocaleStorage.tokenIsNotEmpty())
        // Each service fills the name field with the first and last name and the email field with
        // the account's email, replacing what an earlier service put there.
        for ((button, who) in listOf(R.id.btn_google to "Google", R.id.btn_fb to "Facebook", R.id.btn_vk to "Vk")) {
            account("$who@mail.kz".lowercase(), who, "Ахметов")
            auth.socialTap(button)
            waitFor("$who name") { auth.textOf(R.id.simple_edit_text, R.id.et_name) == "$who Ахметов" }
            assertEquals("$who@mail.kz".lowercase(), auth.textOf(R.id.simple_edit_text, R.id.et_email))
        }
        assertTrue(auth.topFragment() is SignUpFragment)
    }

    @Test
    fun firstLaunchOffersSignUpOnce() {
        // The first-launch flag is not cleared here, so the offer dialog appears.
        val main = launch()
        waitFor("offer", timeoutMs = 20000) {
            main.supportFragmentManager.fragments.any { it is OfferSignUpDialogFragment && it.view != null }
        }
        val offer = main.supportFragmentManager.fragments.first { it is OfferSignUpDialogFragment }
        // The flag is turned off once the offer shows, so a later launch does not show it again.
        assertFalse(LocaleStorage.isFirstTimeLaunched())
        // Every word of the offer text and of the button label fits on a line of its view.
        val root = offer.requireView() as ViewGroup
        for (text in (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<TextView>()) {
            // Room is the text area inside the padding; a word measured wider than this with the
            // view's own paint would have to break mid-word.
            val room = text.width - text.totalPaddingLeft - text.totalPaddingRight
            assertTrue(text.text.toString(), text.text.split(' ').all { text.paint.measureText(it) <= room })
        }
        offer.requireView().findViewById<View>(R.id.btn_go_to_registration).performClick()
        // The registration button starts AuthActivity as a plain start, not for a result.
        waitFor("sign-up started") { shadowOf(main).peekNextStartedActivity() != null }
        waitFor("offer closed") { !offer.isAdded }
        // Built from the started intent; passTime then lets it open on the sign-up page rather
        // than the login page.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        online(auth)
        passTime(1000)
        waitFor("sign-up page") { auth.topFragment() is SignUpFragment }
    }

    @Test
    fun closedLoginScreenStopsListeningToTheNetwork() {
        LocaleStorage.setFirstTimeLaunched(false)
        val connectivity = launch().getSystemService(ConnectivityManager::class.java)
        val mainOnly = shadowOf(connectivity).networkCallbacks.size
        val login = Robolectric.buildActivity(AuthActivity::class.java).setup()
        waitFor("login page") { login.get().topFragment() is LoginFragment }
        // The login screen adds callbacks of its own.
        assertTrue(shadowOf(connectivity).networkCallbacks.size > mainOnly)
        login.pause().stop().destroy()
        // Destroying the login screen removes every callback it added, bringing the count back to
        // the baseline.
        assertEquals(mainOnly, shadowOf(connectivity).networkCallbacks.size)
    }

    companion object {
        /**
         * The email the server holds for the customer account; the social sign-ins match on it.
         */
        const val CUSTOMER_EMAIL = "aigerim@mail.kz"
    }
}
