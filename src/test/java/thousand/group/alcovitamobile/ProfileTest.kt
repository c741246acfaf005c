/*
 * Exercises the profile tab and the screens reached from it (editing, photo picking, order
 * history, info and logout) through the real UI against the test server. openProfile logs in,
 * suppresses the first-launch offer, opens the tab and waits until the user's name is filled.
 * dialog and shows find a visible AlertDialog by its message, and later advances the main looper
 * past the app's 1 s delays, so success dialogs are followed by later() before the next screen is
 * expected. pickPhotoWith, writeImage and previewAndSave together play the part of an external
 * gallery or camera app. Most tests check screen texts and then the server's JSON from get.
 */
package thousand.group.alcovitamobile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global_utils.adapters.HistoryOrderAdapter
import thousand.group.alcovitamobile.global_utils.adapters.HistoryOrderProductsAdapter
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleTitleEditText
import thousand.group.alcovitamobile.models.global.HistoryOrder
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.views.BasketFragment
import thousand.group.alcovitamobile.views.main.views.EditProfileFragment
import thousand.group.alcovitamobile.views.main.views.HistoryDetailFragment
import thousand.group.alcovitamobile.views.main.views.HistoryOrderFragment
import thousand.group.alcovitamobile.views.main.views.HomeFragment
import thousand.group.alcovitamobile.views.main.views.InfoDetailFragment
import thousand.group.alcovitamobile.views.main.views.InfoFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity
import thousand.group.alcovitamobile.views.main.views.PhotoSelectDialogFragment
import thousand.group.alcovitamobile.views.main.views.ProfileFragment

class ProfileTest : AppTest() {

    /**
     * Defaults to the customer account; the wait includes a non-empty name because the fragment
     * can be on top before its data arrives.
     */
    private fun openProfile(phone: String = CUSTOMER_PHONE, password: String = CUSTOMER_PASSWORD) = run {
        loginAs(phone, password)
        LocaleStorage.setFirstTimeLaunched(false) // no sign-up offer popping up over these screens
        val activity = launch()
        activity.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_profile
        waitFor("profile") { activity.topFragment() is ProfileFragment && activity.view<TextView>(R.id.tv_profile_name).text.isNotEmpty() }
        activity
    }

    /** Lets the app's timers (the 1 s delays after a success) run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /** The visible texts, with the no-break spaces of grouped numbers as plain spaces. */
    private fun shown(activity: Activity) = screenTexts(activity).map { it.replace('\u00a0', ' ') }

    private fun Activity.tap(id: Int) = view<View>(id).performClick()

    /**
     * A SimpleTitleEditText is typed into through its inner EditText; any other id is treated as a
     * container holding password_et, and if it has none, setText throws a NullPointerException.
     */
    private fun Activity.type(id: Int, text: String) = view<View>(id).let {
        (it as? SimpleTitleEditText)?.getEditText() ?: it.findViewById<EditText>(R.id.password_et)
    }.setText(text)

    private fun RecyclerView.tapRow(pos: Int) {
        // The holder is null until the RecyclerView has laid that row out, so it is polled before
        // clicking.
        waitFor("row $pos") { findViewHolderForAdapterPosition(pos) != null }
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /** The message dialog with this text on the screen (other dialogs, e.g. of earlier tests' screens, may be newer). */
    private fun dialog(text: String) = ShadowDialog.getShownDialogs().lastOrNull {
        // Non-AlertDialogs and dialogs without a message fail the test and are skipped; the result
        // is null when none match.
        it.isShowing && (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true
    } as AlertDialog?

    private fun shows(text: String) = dialog(text) != null

    /**
     * The logged-in user's record as the server holds it now.
     */
    private fun profileJson() = get("user/get_by_id")

    @Test
    fun profileShowsServerUser() {
        val activity = openProfile()
        val texts = shown(activity)
        // The texts are passed as the failure message so a failed check prints what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Айгерим Сейтова", "Бронзовый участник", "100 000 ₸", "История заказов")))
        // For a customer, the QR image is shown and the scan button is hidden but still takes
        // space.
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.btn_scan_qr).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.iv_qr).visibility)
        activity.tap(R.id.lt_order_history)
        waitFor("no orders yet") { activity.topFragment() is HistoryOrderFragment && activity.view<View>(R.id.nothing_found_text).isShown }
    }

    @Test
    fun staffProfileShowsScanButtonInsteadOfStatus() {
        // The staff account gets the reverse: the scan button, no QR image, no status text and no
        // order history row.
        val activity = openProfile(STAFF_PHONE, STAFF_PASSWORD)
        val texts = screenTexts(activity)
        assertTrue(texts.toString(), "Ерлан Касымов" in texts && "Бронзовый участник" !in texts)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btn_scan_qr).visibility)
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.iv_qr).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.lt_order_history).visibility)
    }

    @Test
    fun editNameAndPasswordSavesAndProfileReloads() {
        val activity = openProfile()
        activity.tap(R.id.edit_icon)
        waitFor("edit page") { activity.topFragment() is EditProfileFragment }
        activity.type(R.id.et_name, "Айгерим Новая")
        activity.type(R.id.et_pasword_old, CUSTOMER_PASSWORD)
        activity.type(R.id.et_pasword_new, "secret2")
        activity.type(R.id.et_pasword_new_repeat, "secret2")
        activity.tap(R.id.btn_edit_params)
        waitFor("success") { shows("Профиль изменён") }
        // The success dialog precedes a delayed return to the profile, which only runs once the
        // looper's clock moves.
        later()
        waitFor("profile again") { activity.topFragment() is ProfileFragment && "Айгерим Новая" in screenTexts(activity) }
        assertEquals("Айгерим Новая", profileJson()["name"].asString)
        // Logging in with the new password confirms that the server stored it.
        loginAs(CUSTOMER_PHONE, "secret2")
    }

    @Test
    fun editChecksFieldsAndShowsServerError() {
        val activity = openProfile()
        activity.tap(R.id.edit_icon)
        waitFor("edit page") { activity.topFragment() is EditProfileFragment }
        // With every field empty, the first check is reached.
        activity.tap(R.id.btn_edit_params)
        waitFor("nothing to send") { shows("Заполните хотя бы одно поле") }
        // A new password without the old one is the second case.
        activity.type(R.id.et_pasword_new, "secret2")
        activity.tap(R.id.btn_edit_params)
        waitFor("old password missing") { shows("Введите старый пароль") }
        // A wrong old password and a mismatched repeat: the mismatch is reported first.
        activity.type(R.id.et_pasword_old, "wrong1")
        activity.type(R.id.et_pasword_new_repeat, "secret3")
        activity.tap(R.id.btn_edit_params)
        waitFor("new passwords differ") { shows("Новые пароли не совпадают") }
        // With the fields consistent, the request goes out and the wrong old password is rejected
        // by the server.
        activity.type(R.id.et_pasword_new_repeat, "secret2")
        activity.tap(R.id.btn_edit_params)
        waitFor("server error") { shows("Неверный старый пароль") }
        // An error leaves the user on the edit page.
        assertTrue(activity.topFragment() is EditProfileFragment)
    }

    /** Opens the edit page, taps the photo and then [button] in the photo dialog; returns the started app's request. */
    private fun pickPhotoWith(activity: MainActivity, button: Int): ShadowActivity.IntentForResult {
        // Granted in advance, so no permission prompt stands between the button tap and the
        // started photo app.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        activity.tap(R.id.edit_icon)
        waitFor("edit page") { activity.topFragment() is EditProfileFragment }
        activity.tap(R.id.tv_add_photo)
        // The picker is a dialog fragment, so it is searched among all fragments rather than taken
        // from the top.
        waitFor("photo dialog") { activity.supportFragmentManager.fragments.any { it is PhotoSelectDialogFragment } }
        activity.supportFragmentManager.fragments.first { it is PhotoSelectDialogFragment }.requireView().findViewById<View>(button).performClick()
        // peek leaves the request in place; the property read below consumes it.
        waitFor("photo app") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult
    }

    /**
     * A size×size PNG whose width later identifies which picked image the preview shows; use
     * closes the stream.
     */
    private fun writeImage(size: Int, out: java.io.OutputStream) =
        out.use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** The picked photo shows as the preview; saving sends it to the server as the user's image. */
    private fun previewAndSave(activity: MainActivity, size: Int) {
        // Matching the width tells this pick apart from an earlier one, as in the camera loop's 6
        // then 7.
        waitFor("preview") { (activity.view<ImageView>(R.id.iv_edit_profile).drawable as? BitmapDrawable)?.bitmap?.width == size }
        activity.tap(R.id.btn_edit_params)
        waitFor("success") { shows("Профиль изменён") }
        assertTrue(profileJson()["image"].asString.startsWith("uploads/avatars/1_"))
    }

    @Test
    fun photoFromGalleryReachesServer() {
        val activity = openProfile()
        val gallery = ComponentName("gallery.app", "gallery.app.Pick")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(gallery)
            addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        }
        val pick = pickPhotoWith(activity, R.id.btn_get_from_gallery)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File.createTempFile("avatar", ".png").also { writeImage(8, it.outputStream()) }
        // Answers the pick with the temp file's Uri, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        previewAndSave(activity, 8)
    }

    @Test
    fun photoFromCameraReachesServer() {
        val activity = openProfile()
        // A device installs the manifest's FileProvider; the camera writes into the file behind its Uri.
        val provider = activity.packageManager.resolveContentProvider("thousand.group.alcovitamobile.fileprovider", 0)!!
        Robolectric.buildContentProvider(FileProvider::class.java).create(provider)
        // Camera apps answer with no result intent or, as many do, with an empty one.
        for ((size, result) in listOf(6 to null, 7 to Intent())) {
            val shot = pickPhotoWith(activity, R.id.btn_take_photo)
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
            // Writes the image into the Uri the app put in EXTRA_OUTPUT, standing in for the
            // camera app.
            writeImage(size, activity.contentResolver.openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
            shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, result)
            previewAndSave(activity, size)
            // Dismissed so that the next round's success check cannot match this dialog; then
            // later() returns to the profile, where pickPhotoWith taps the edit icon again.
            dialog("Профиль изменён")!!.dismiss()
            later()
            waitFor("profile again") { activity.topFragment() is ProfileFragment }
        }
    }

    @Test
    fun historyListsOrderAndRepeatFillsBasket() {
        // One order is placed through the API before launch: 2 units of product 1 sent for
        // verification with an address and a delivery slot.
        loginCustomer()
        val token = LocaleStorage.getAccessToken()
        post("basket/product_plus", form("product_id" to "1", "count" to "2"), token)
        post("basket/send_for_verification", form("address" to "Алматы, Абая 1", "phone" to CUSTOMER_PHONE, "delivery_time" to "13:00 - 14:00"), token)
        val activity = openProfile()
        activity.tap(R.id.lt_order_history)
        waitFor("history") { activity.topFragment() is HistoryOrderFragment }
        val list = activity.view<RecyclerView>(R.id.result_list)
        waitFor("order row") { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = shown(activity)
        // The row must also show a date in dd.MM.yyyy form after "от".
        assertTrue(row.toString(), row.containsAll(listOf("Заказ №1", "2 шт.", "49 000 ₸")) && row.any { it.matches(Regex("от \\d\\d\\.\\d\\d\\.\\d{4}")) })
        list.tapRow(0)
        waitFor("order detail") { activity.topFragment() is HistoryDetailFragment }
        // Detail texts fill after the fragment appears, so the total is awaited before the full
        // check.
        waitFor("detail texts") { "49 000 ₸" in shown(activity) }
        val texts = shown(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("Заказ №1", "Виски Старый Хайленд 12 лет", "2 шт.", "Доставка: Алматы, Абая 1", "1 000 ₸")))
        activity.tap(R.id.btn_repeat_order)
        waitFor("repeat success") { shows("Заказ повторён") }
        later()
        waitFor("basket") { activity.topFragment() is BasketFragment && "Виски Старый Хайленд 12 лет" in screenTexts(activity) }
        // Repeating the order puts the same 2 units back in the server's active basket.
        assertEquals("2", get("basket/get_active")["amount"].asString)
    }

    /** The order's prices may come without a value: the rows and the detail show 0 for them. */
    @Test
    fun orderWithoutPricesShowsInListAndDetail() {
        val activity = openProfile()
        // Built locally rather than fetched, with null price fields, so the adapters' handling of
        // missing values is what gets tested.
        val line = Product(1, "Виски Старый Хайленд 12 лет", null, 24000, 24000, null, null, 0, 0, 0, null, 2, null, null, null)
        val order = HistoryOrder(1, null, listOf(line), null, 2, null, null, "2024-05-01 12:00:00", null, "Алматы, Абая 1")
        // The adapters are bound by hand outside any RecyclerView; the FrameLayout only serves as
        // a parent for inflation, and each row is checked for "0 ₸".
        val orderRow = HistoryOrderAdapter({ _, _, _ -> }, {}, {}).run {
            setData(listOf(order))
            onCreateViewHolder(FrameLayout(activity), 0).also { onBindViewHolder(it, 0) }.view
        }
        val productRow = HistoryOrderProductsAdapter({ _, _ -> }, {}).run {
            setData(listOf(line))
            onCreateViewHolder(FrameLayout(activity), 0).also { onBindViewHolder(it, 0) }.view
        }
        assertEquals("0 ₸", orderRow.findViewById<TextView>(R.id.tv_product_total_price).text.toString())
        assertEquals("0 ₸", productRow.findViewById<TextView>(R.id.tv_product_total_price).text.toString())
        // The detail gets its title and order through the bundle and is placed straight into the
        // container, skipping the history list.
        val detail = HistoryDetailFragment.newInstance(Bundle().apply { putString("BUNDLE_STRING", "Заказ №1"); putParcelable("BUNDLE_MODEL", order) })
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, detail).commit()
        waitFor("order detail") { "Доставка: Алматы, Абая 1" in shown(activity) }
        assertEquals("0 ₸", activity.view<TextView>(R.id.tv_del_price).text.toString())
    }

    @Test
    fun infoPageOpensWithServerHtmlAndSwitchStoresPush() {
        val activity = openProfile()
        activity.tap(R.id.info_icon)
        waitFor("info") { activity.topFragment() is InfoFragment && "Версия 2.3" in screenTexts(activity) }
        // The click toggles the switch, and the stored push setting becomes 1.
        activity.view<SwitchCompat>(R.id.notification_switch).performClick()
        assertEquals(1, LocaleStorage.getPush())
        activity.view<RecyclerView>(R.id.main_params_list).tapRow(0)
        waitFor("info detail") { activity.topFragment() is InfoDetailFragment }
        val web = activity.view<WebView>(R.id.web_view)
        // The page's HTML is passed to the WebView through loadData, which the shadow records.
        waitFor("html") { shadowOf(web).lastLoadData?.data?.contains("Как оформить заказ?") == true }
        assertTrue(screenTexts(activity).contains("Частые вопросы"))
    }

    @Test
    fun logoutClearsTokenAndTabsAskForLogin() {
        val activity = openProfile()
        activity.tap(R.id.info_icon)
        waitFor("info") { activity.topFragment() is InfoFragment }
        activity.tap(R.id.exit_icon)
        waitFor("exit dialog") { shows("Вы действительно хотите выйти?") }
        dialog("Вы действительно хотите выйти?")!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("home") { activity.topFragment() is HomeFragment }
        // "PREF_NO_VAL" is what storage returns once the token is gone.
        assertEquals("PREF_NO_VAL", LocaleStorage.getAccessToken())
        activity.view<BottomNavigationView>(R.id.bottomNavMain).selectedItemId = R.id.navigation_profile
        // Opening the profile tab while logged out starts AuthActivity for a result instead of
        // showing the profile.
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }

    /**
     * Each pair becomes one text part of a multipart form body.
     */
    private fun form(vararg parts: Pair<String, String>) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build()
}
