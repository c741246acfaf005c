package thousand.group.alcovitamobile

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.views.main.views.MainActivity
import thousand.group.alcovitamobile.views.main.views.ProductDetailFragment
import thousand.group.alcovitamobile.views.main.views.ProfileFragment
import thousand.group.alcovitamobile.views.main.views.QrBasketFragment
import thousand.group.alcovitamobile.views.main.views.QrScannerFragment
import thousand.group.alcovitamobile.views.main.views.QrSearchFragment

/** The staff's QR sale: scan a customer's code, fill the offline basket from the search, sell. */
// A phone-sized screen: Robolectric's default one leaves the basket list no height.
@Config(qualifiers = "w411dp-h891dp")
class QrSaleTest : AppTest() {

    private lateinit var activity: MainActivity

    /** A folder of pictures for the stand-in camera, holding a QR code of each text. */
    private fun cameraShows(vararg texts: String) {
        val dir = Files.createTempDirectory("qr").toFile()
        texts.forEachIndexed { i, text ->
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) -0x1000000 else -1)
            File(dir, "$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        System.setProperty("stub.camera.dir", dir.path)
    }

    /** The surface comes up (Robolectric never makes one), which starts the camera; [again] first takes it down. */
    private fun surface(again: Boolean = false) {
        val holder = shadowOf(activity.view<SurfaceView>(R.id.sv_scanner)).fakeSurfaceHolder
        holder.callbacks.toList().forEach {
            if (again) it.surfaceDestroyed(holder)
            it.surfaceCreated(holder)
        }
    }

    /** The staff user taps the scan button on the Profile tab and answers the camera prompt. */
    private fun openScanner(allow: Boolean = true) {
        loginAs(STAFF_PHONE, STAFF_PASSWORD)
        // The shop's phone is past its first launch, so no sign-up offer pops up 10 s in.
        LocaleStorage.setFirstTimeLaunched(false)
        activity = launch()
        // Home's own requests end first (a user waits for them behind the progress dialog).
        waitFor("home") { (activity.findViewById<RecyclerView>(R.id.sections_list)?.adapter?.itemCount ?: 0) > 0 }
        activity.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_profile
        waitFor("scan button") { activity.findViewById<View>(R.id.btn_scan_qr)?.visibility == View.VISIBLE }
        activity.view<View>(R.id.btn_scan_qr).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        if (allow) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // After a refusal the system asks apps for a rationale next time.
        else shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        if (allow) waitFor("scanner") { activity.topFragment() is QrScannerFragment }
    }

    /** Scans the seeded customer (id 1) and waits for the offline basket. */
    private fun openBasket() {
        openScanner()
        cameraShows("1")
        surface()
        waitFor("basket") { activity.topFragment() is QrBasketFragment }
        // The device reports its network to the basket's new callback too.
        online(activity)
    }

    /** Types into the search box; the basket's box skips every second search, so it retypes until the search opens. */
    private fun search(text: String) {
        var typedAt = 0L
        waitFor("search for $text") {
            if (System.currentTimeMillis() - typedAt > 2000) {
                activity.view<EditText>(R.id.search_filter_edit_text).setText(text)
                typedAt = System.currentTimeMillis()
            }
            activity.topFragment() is QrSearchFragment
        }
        waitFor("results for $text") { activity.view<RecyclerView>(R.id.result_list).adapter?.itemCount ?: 0 > 0 }
    }

    private fun row(listId: Int, pos: Int): View {
        val list = activity.view<RecyclerView>(listId)
        waitFor("row $pos") { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun rowText(listId: Int, pos: Int, id: Int) = row(listId, pos).findViewById<TextView>(id).text.toString()

    /** Searches from the basket and adds the first product found with the row's basket icon. */
    private fun addProduct(name: String) {
        search(name)
        assertEquals(name, rowText(R.id.result_list, 0, R.id.product_name))
        row(R.id.result_list, 0).findViewById<View>(R.id.basket_controller_btn).performClick()
        waitFor("back in basket") { activity.topFragment() is QrBasketFragment }
    }

    private fun orderAllowed() = activity.view<View>(R.id.form_order_btn).isEnabled

    private fun tapInRow(pos: Int, id: Int) = row(R.id.basketsList, pos).findViewById<View>(id).performClick()

    // Prices are grouped with the locale's space, which may be a no-break one.
    private fun shown(text: String) = screenTexts(activity).any { it.map { c -> if (Character.isSpaceChar(c)) ' ' else c }.joinToString("") == text }

    @Test
    fun scanningCustomerQrOpensTheOfflineBasketForThatCustomer() {
        openBasket()
        waitFor("customer") { shown("Айгерим Сейтова") }
        assertTrue(shown("7 (701) 123-45-67"))
        assertTrue(shown("Бронзовый участник"))
        assertTrue(shown("Список пуст"))
        assertFalse(orderAllowed())
    }

    @Test
    fun refusedCameraShowsTheErrorAndNoScanner() {
        openScanner(allow = false)
        waitFor("error") { dialogMessage() == "Разрешение не выдано" }
        assertTrue(activity.topFragment() is ProfileFragment)
    }

    @Test
    fun unknownIdInQrShowsNothingAndScanningGoesOn() {
        openScanner()
        cameraShows("999")
        surface()
        // Each surface restart reads the folder again, as a camera held over the code gives frames.
        cameraShows("1")
        var startedAt = System.currentTimeMillis()
        waitFor("basket after the unknown id") {
            (activity.topFragment() is QrBasketFragment).also { opened ->
                if (!opened && System.currentTimeMillis() - startedAt > 1000) {
                    surface(again = true)
                    startedAt = System.currentTimeMillis()
                }
            }
        }
        waitFor("customer") { shown("Айгерим Сейтова") }
        assertNull(dialogMessage())
    }

    @Test
    fun saleOfSearchedProductsIsRecordedForTheCustomer() {
        openBasket()
        addProduct("Вино Хванчкара")
        addProduct("Пиво Портер Степной")
        waitFor("two rows") { activity.view<RecyclerView>(R.id.basketsList).adapter?.itemCount == 2 }
        assertEquals("Вино Хванчкара", rowText(R.id.basketsList, 0, R.id.product_name))
        tapInRow(0, R.id.plus_btn)
        waitFor("count 2") { rowText(R.id.basketsList, 0, R.id.count_text) == "2" }
        tapInRow(0, R.id.plus_btn)
        waitFor("count 3") { rowText(R.id.basketsList, 0, R.id.count_text) == "3" }
        tapInRow(0, R.id.minus_btn)
        waitFor("count back to 2") { rowText(R.id.basketsList, 0, R.id.count_text) == "2" }
        // 2 × 8 415 + 713
        waitFor("total") { shown("17 543 ₸") }

        waitFor("order allowed") { orderAllowed() }
        activity.view<View>(R.id.form_order_btn).performClick()
        waitFor("success") { dialogMessage() == "Оплата прошла" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("profile") { activity.topFragment() is ProfileFragment }

        loginCustomer()
        val order = get("basket/done_basket/get")["data"].asJsonArray.single().asJsonObject
        val lines = order["products"].asJsonArray.map { it.asJsonObject.let { p -> p["id"].asInt to p["count"].asInt } }
        assertEquals(listOf(15 to 2, 27 to 1), lines)
        assertEquals("17543", order["total_price"].asString)
    }

    @Test
    fun saleAfterAFailedOneSendsOnlyTheRowsLeft() {
        openBasket()
        addProduct("Вино Хванчкара")
        addProduct("Пиво Портер Степной")
        waitFor("order allowed") { orderAllowed() }
        val port = server.baseUrl.substringAfterLast(':').trim('/').toInt()
        server.stop()
        activity.view<View>(R.id.form_order_btn).performClick()
        waitFor("failure") { dialogMessage() != null }
        ShadowDialog.getLatestDialog().dismiss()
        server.start(port)
        tapInRow(1, R.id.delete_icon)
        waitFor("one row") { activity.view<RecyclerView>(R.id.basketsList).adapter?.itemCount == 1 }
        activity.view<View>(R.id.form_order_btn).performClick()
        waitFor("success") { dialogMessage() == "Оплата прошла" }

        loginCustomer()
        val order = get("basket/done_basket/get")["data"].asJsonArray.single().asJsonObject
        assertEquals(listOf(15), order["products"].asJsonArray.map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun qrSearchPagesThroughTheResultsAndARowOpensTheDetail() {
        openBasket()
        search("Вино")
        val list = activity.view<RecyclerView>(R.id.result_list)
        // 14 wines, five to a page: the next page is asked for when the fifth row from the end shows.
        waitFor("all wines") {
            list.scrollToPosition(maxOf(0, list.adapter!!.itemCount - 5))
            list.adapter!!.itemCount == 14
        }
        list.scrollToPosition(0)
        val name = rowText(R.id.result_list, 0, R.id.product_name)
        row(R.id.result_list, 0).performClick()
        waitFor("detail") { activity.topFragment() is ProductDetailFragment }
        waitFor("detail of $name") { shown(name) }
    }

    @Test
    fun blankSearchesAreRefusedAndOrderButtonFollowsRowsAndNetwork() {
        openBasket()
        activity.view<EditText>(R.id.search_filter_edit_text).setText("   ")
        waitFor("blank search error in basket") { dialogMessage() == "Введите текст для поиска" }
        ShadowDialog.getLatestDialog().dismiss()

        search("Водка")
        activity.view<EditText>(R.id.search_filter_edit_text).setText(" ")
        waitFor("blank search error in search") { dialogMessage() == "Введите текст для поиска" }
        row(R.id.result_list, 0).findViewById<View>(R.id.basket_controller_btn).performClick()
        waitFor("one row") { activity.topFragment() is QrBasketFragment && activity.view<RecyclerView>(R.id.basketsList).adapter?.itemCount == 1 }
        waitFor("order allowed") { orderAllowed() }
        // The button follows the network: off while it is lost, on again once it is back.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        waitFor("order off while offline") { !orderAllowed() }
        online(activity)
        waitFor("order on again") { orderAllowed() }

        tapInRow(0, R.id.delete_icon)
        waitFor("empty basket") { shown("Список пуст") }
        assertFalse(orderAllowed())
    }
}
