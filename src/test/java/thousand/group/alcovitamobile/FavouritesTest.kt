/*
 * Drives the favourites tab of MainActivity against the test server through its UI and checks the
 * outcome both on screen and in the server's own favourites list. Each test starts with
 * openFavourites, which logs in, seeds favourites through the API, launches the app and waits
 * until the list has exactly that many rows. It also sets token, which the later posts and
 * serverFavourites need, so it must run first in every test. pullToRefresh triggers the screen's
 * refresh without a gesture, and form builds the multipart bodies the API takes.
 */
package thousand.group.alcovitamobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.PicassoProvider
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.views.main.views.BasketFragment
import thousand.group.alcovitamobile.views.main.views.FavouritesFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity
import thousand.group.alcovitamobile.views.main.views.ProductDetailFragment

class FavouritesTest : AppTest() {

    /**
     * Set only by openFavourites; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    @Test
    fun favouritesLoadOnOpenAndOnPullToRefreshAndTheHeartRemovesARow() {
        val activity = openFavourites(1, 9)
        val list = activity.view<RecyclerView>(R.id.favourite_list)
        assertTrue(screenTexts(activity).containsAll(listOf("Виски Старый Хайленд 12 лет", "Вино Шато де ла Рив")))

        // Product 5 is added on the server behind the app's back, so it can appear only if the
        // pull really reloads; 2 seeded rows plus this one make the expected 3.
        post("user_favorite/create", form("product_id" to "5"), token)
        pullToRefresh(activity.view(R.id.swipe_refresh_layout))
        waitFor("refreshed list") { list.adapter?.itemCount == 3 }

        // The server list goes from 1, 9, 5 to 9, 5, so the heart on row 0 removes product 1.
        list.getChildAt(0).findViewById<View>(R.id.favourite_indicator).performClick()
        waitFor("row removed") { list.adapter?.itemCount == 2 }
        assertEquals(listOf(9L, 5L), serverFavourites())
        assertTrue(!screenTexts(activity).contains("Виски Старый Хайленд 12 лет"))
    }

    @Test
    fun rowOpensTheDetailAndAChangeThereReloadsTheList() {
        val activity = openFavourites(1, 9)
        // Row 1 is product 9: after its heart is cleared in the detail, the server keeps only
        // product 1.
        activity.view<RecyclerView>(R.id.favourite_list).getChildAt(1).performClick()
        waitFor("detail") { activity.topFragment() is ProductDetailFragment }
        assertTrue(screenTexts(activity).contains("Вино Шато де ла Рив"))

        // The detail tells the other screens of the change by a local broadcast once the reply is in.
        var told = false
        // Registered before the click so a broadcast sent right after the reply cannot be missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { told = true }
        }, IntentFilter("RESET_PRODUCT_ITEM"))
        activity.topFragment()!!.view!!.findViewById<View>(R.id.favourite_indicator).performClick()
        // Waits for both the broadcast and the server state, since either alone does not prove the
        // detail finished.
        waitFor("favourite deleted") { told && serverFavourites() == listOf(1L) }
        activity.onBackPressed()
        waitFor("favourites again") { activity.topFragment() is FavouritesFragment }
        val list = activity.view<RecyclerView>(R.id.favourite_list)
        // After going back, the list must reload to the single remaining favourite rather than
        // keep its old two rows.
        waitFor("reloaded list") { list.adapter?.itemCount == 1 }
        assertTrue(!screenTexts(activity).contains("Вино Шато де ла Рив"))
    }

    @Test
    fun basketButtonAddsThroughTheSheetThenOpensTheBasket() {
        val activity = openFavourites(9)
        val list = activity.view<RecyclerView>(R.id.favourite_list)
        // Looked up on every call rather than kept, so later checks read whatever view holds row 0
        // at that moment.
        fun button() = list.getChildAt(0).findViewById<TextView>(R.id.basket_controller_btn)
        button().performClick()
        // Takes the newest bottom sheet that is still showing, skipping dialogs left from earlier
        // steps.
        fun sheet() = ShadowDialog.getShownDialogs().lastOrNull { it is BottomSheetDialog && it.isShowing }
        waitFor("add sheet") { sheet() != null }
        val sheet = sheet()!!
        // One tap on plus is expected to bring the count to 2, which the server check below
        // asserts.
        sheet.findViewById<View>(R.id.counter_view)!!.findViewById<View>(R.id.plus_btn).performClick()
        sheet.findViewById<View>(R.id.btn_add_basket_item)!!.performClick()
        waitFor("sheet closed") { !sheet.isShowing }
        // Reads the basket from the server, not the screen, so the check holds whatever the row
        // displays.
        val lines = get("basket/get_active").getAsJsonArray("products").map { it.asJsonObject }
        assertEquals(listOf(9L to 2), lines.map { it["id"].asLong to it["count"].asInt })
        waitFor("row in basket") { button().text.toString() == activity.getString(R.string.label_in_basket) }

        // Once the row is in the basket, the same button navigates instead of opening the sheet.
        button().performClick()
        waitFor("basket") { activity.topFragment() is BasketFragment }
    }

    /**
     * Steps run in order: login sets the token, the favourites are seeded before launch so the
     * first load already sees them, and the provider is installed before any image loads.
     */
    private fun openFavourites(vararg productIds: Int): MainActivity {
        token = loginCustomer().token!!
        // A phone that has run the app before: no first-launch offer (a 10 s real-time timer) over the screens.
        LocaleStorage.setFirstTimeLaunched(false)
        productIds.forEach { post("user_favorite/create", form("product_id" to "$it"), token) }
        // A device installs Picasso's provider from the merged manifest; Robolectric installs none.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = launch()
        activity.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_favourites
        waitFor("favourites screen") { activity.topFragment() is FavouritesFragment }
        val list = activity.view<RecyclerView>(R.id.favourite_list)
        // childCount > 0 also requires laid-out rows, since callers click getChildAt right after.
        waitFor("favourites") { list.adapter?.itemCount == productIds.size && list.childCount > 0 }
        return activity
    }

    /** The user's pull: SwipeRefreshLayout hands it to the listener the screen set. */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly;
        // if the library lacks that field, getDeclaredField throws NoSuchFieldException.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Asks the server directly with a fresh client and the bearer token, returning favourite ids
     * in the server's order; use closes the response.
     */
    private fun serverFavourites(): List<Long> = okhttp3.OkHttpClient().newCall(
        okhttp3.Request.Builder().url(server.baseUrl + "user_favorite/get").header("Authorization", "Bearer $token").build()
    ).execute().use { r -> com.google.gson.JsonParser.parseString(r.body()!!.string()).asJsonArray.map { it.asJsonObject["id"].asLong } }

    /**
     * Each pair becomes one text part of a multipart form body.
     */
    private fun form(vararg parts: Pair<String, String>) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build()
}
