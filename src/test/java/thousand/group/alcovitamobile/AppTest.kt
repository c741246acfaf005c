package thousand.group.alcovitamobile

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.ReplacementServer
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.helpers.GsonHelper
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.views.MainActivity

/**
 * Runs the app in Robolectric against a fresh replacement server per test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val server = ReplacementServer()

    @Before
    fun startServer() {
        server.start()
        System.setProperty("alcovita.api.url", server.baseUrl)
        System.setProperty("alcovita.maps.url", server.baseUrl)
    }

    /** Activities this test launched, closed after it so their view models stop listening. */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun stopApp() {
        // Local broadcasts outlive a test; a screen left open would still answer the next one.
        launched.forEach { it.pause().stop().destroy() }
        stopKoin()
        server.stop()
    }

    /** Starts the app as the launcher does, online. */
    protected fun launch(): MainActivity {
        // The manifest's providers are not started by Robolectric; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }.get()
        online(activity)
        return activity
    }

    /** The device reports its network to the app, as a phone does once it is online. */
    protected fun online(activity: Activity) {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected fun waitFor(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Logs a seeded user in through the server and stores the session the way the app does. */
    protected fun loginAs(phone: String, password: String): User {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("phone", phone).addFormDataPart("phone_country_code", "7")
            .addFormDataPart("password", password).addFormDataPart("device_type", "android")
            .addFormDataPart("device_token", "null").build()
        val json = post("user/login", body)
        val user = GsonHelper.getObjectFromJson(json, User::class.java)
        LocaleStorage.saveUserModel(user)
        LocaleStorage.setAccessToken(user.token!!)
        return user
    }

    protected fun loginCustomer() = loginAs(CUSTOMER_PHONE, CUSTOMER_PASSWORD)

    protected fun post(path: String, body: MultipartBody, token: String? = null): JsonObject {
        val request = Request.Builder().url(server.baseUrl + path).post(body)
        token?.let { request.header("Authorization", "Bearer $it") }
        return call(request.build())
    }

    protected fun get(path: String, token: String? = LocaleStorage.getAccessToken()): JsonObject {
        val request = Request.Builder().url(server.baseUrl + path)
        token?.let { request.header("Authorization", "Bearer $it") }
        return call(request.build())
    }

    private fun call(request: Request): JsonObject = OkHttpClient().newCall(request).execute().use {
        JsonParser.parseString(it.body()!!.string()).asJsonObject
    }

    protected fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    protected fun screenTexts(activity: Activity) = texts(activity.window.decorView)

    protected fun FragmentActivity.topFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** The message of the dialog on top, if any (success and error messages are dialogs). */
    protected fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    protected fun <T : View> Activity.view(id: Int): T = findViewById(id)

    companion object {
        const val CUSTOMER_PHONE = "7011234567"
        const val CUSTOMER_PASSWORD = "secret1"
        const val STAFF_PHONE = "7779876543"
        const val STAFF_PASSWORD = "staff123"
    }
}
