/*
 * Exercises MainActivity's start-up against the test server. It checks that Home fills both lists
 * from the server's data, that a tab which needs a login starts AuthActivity for a result, and
 * that an HTML error page returned in place of the categories is shown verbatim in a dialog. The
 * last case puts a local HttpServer in front of the real server and points the app's API URL at
 * it.
 */
package thousand.group.alcovitamobile

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.views.HomeFragment

class StartTest : AppTest() {

    @Test
    fun launcherShowsHomeWithServerCategoriesAndSections() {
        // Past the first launch, so the sign-up offer (10 s of real time) cannot uncheck the tabs on a slow machine.
        LocaleStorage.setFirstTimeLaunched(false)
        val activity = launch()
        waitFor("home lists") {
            // Requires all 4 server categories and at least one section before any other check, so
            // the assertions below never race the network replies.
            activity.view<RecyclerView>(R.id.rcv_home_cats).adapter?.itemCount == 4 &&
                (activity.view<RecyclerView>(R.id.sections_list).adapter?.itemCount ?: 0) > 0
        }
        assertTrue(activity.topFragment() is HomeFragment)
        // Glide's own fragment, started after Home, leaves Home's tab checked.
        val tabs = activity.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavMain).menu
        assertTrue(tabs.findItem(R.id.navigation_home).isChecked)
        val texts = screenTexts(activity)
        assertTrue(texts.toString(), texts.contains("Вино"))
        assertTrue(texts.toString(), texts.contains("Хиты продаж"))
    }

    @Test
    fun tabNeedingLoginOpensAuthActivityWithoutToken() {
        val activity = launch()
        activity.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavMain)
            .selectedItemId = R.id.navigation_favourites
        // peek leaves the recorded start in place, so the next line can still take it.
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, started.intent.component?.className)
        // The login screen is started with request code 3.
        assertEquals(3, started.requestCode)
    }

    @Test
    fun gatewayErrorPageInsteadOfCategoriesIsShown() {
        // A gateway in front of the server answers the categories with its own page and passes the rest on.
        val page = "<html><body><h1>502 Bad Gateway</h1></body></html>"
        // Port 0 lets the system choose a free port, which is read back from gateway.address
        // below.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gateway.createContext("/") { ex ->
            if (ex.requestURI.path.endsWith("category/get_parent")) {
                // The page is ASCII, so its character count equals its byte length.
                ex.sendResponseHeaders(502, page.length.toLong())
                ex.responseBody.use { it.write(page.toByteArray()) }
            } else {
                // A 307 redirect keeps the request method and body under HTTP rules, so the app's
                // other calls still reach the real server. drop(1) removes the path's leading
                // slash before it is appended to baseUrl.
                ex.responseHeaders.set("Location", server.baseUrl + ex.requestURI.toString().drop(1))
                ex.sendResponseHeaders(307, -1)
                ex.close()
            }
        }
        gateway.start()
        // Set before launch() so the app's requests go through the gateway.
        System.setProperty("alcovita.api.url", "http://127.0.0.1:${gateway.address.port}/")
        try {
            launch()
            // Other dialogs may open after the message, so each one shown is looked at.
            waitFor("error page") {
                ShadowDialog.getShownDialogs().any { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == page }
            }
        } finally {
            // Runs even if waitFor fails, so the port is freed for later tests.
            gateway.stop(0)
        }
    }
}
