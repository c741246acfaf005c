package thousand.group.alcovitamobile

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.views.HomeFragment

class StartTest : AppTest() {

    @Test
    fun launcherShowsHomeWithServerCategoriesAndSections() {
        val activity = launch()
        waitFor("home lists") {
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
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, started.intent.component?.className)
        assertEquals(3, started.requestCode)
    }
}
