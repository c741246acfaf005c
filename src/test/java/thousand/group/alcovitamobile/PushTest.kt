/*
 * Checks that data-only push messages become a notification and that tapping it opens the banner
 * page named by its web_view_id. Each message is built from key/value pairs and handed to a
 * freshly set-up MyFirebaseMessageService. The test reads back the notification posted under id
 * 1000 and takes the intent saved in its content PendingIntent. It delivers that intent to
 * MainActivity, either as a new intent to a running activity or as the launch intent. Success is
 * judged by comparing the HTML loaded into the banner WebView with what the server returns for the
 * same id.
 */
package thousand.group.alcovitamobile

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global_utils.services.other_services.MyFirebaseMessageService
import thousand.group.alcovitamobile.views.main.views.BannerDetailFragment
import thousand.group.alcovitamobile.views.main.views.HomeFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity

class PushTest : AppTest() {

    /**
     * The application's NotificationManager; its Robolectric shadow keeps what was posted so
     * shown() can look it up by id.
     */
    private val notifications: NotificationManager =
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    // The sign-up offer would open after 10 s and change the top fragment the tap is judged by.
    @Before
    fun noOffer() = LocaleStorage.setFirstTimeLaunched(false)

    /**
     * Each call sets up a new service instance and passes it a RemoteMessage whose data map is
     * exactly the given pairs.
     */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(MyFirebaseMessageService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))

    /**
     * A complete topic message; only web_view_id changes, so each tap can be traced to the page it
     * should open.
     */
    private fun topic(webViewId: String) =
        receive("type" to "topic", "title" to "Скидки", "body" to "Смотрите акцию", "web_view_id" to webViewId)

    /**
     * Null when nothing was posted; a later message posted under the same id 1000 replaces the
     * earlier one, so this is always the latest.
     */
    private fun shown(): Notification? = shadowOf(notifications).getNotification(1000)

    /** The intent the notification starts when tapped. */
    private fun tapIntent(): Intent = shadowOf(shown()!!.contentIntent).savedIntent

    /**
     * The expected HTML is fetched from the server itself (the response field) rather than written
     * out here, so the comparison tracks the server's data.
     */
    private fun serverHtml(id: Int): String = post("web_view/get_by_id", MultipartBody.Builder()
        .setType(MultipartBody.FORM).addFormDataPart("web_view_id", "$id").build())["response"].asString

    /**
     * Null unless a BannerDetailFragment is on top with its view inflated; otherwise it returns
     * the data last passed to loadData on its WebView.
     */
    private fun MainActivity.shownHtml(): String? = (topFragment() as? BannerDetailFragment)?.view
        ?.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadData?.data }

    @Test
    fun topicMessageShowsNotificationAndItsTapOpensOrReloadsTheBannerPage() {
        // Topic messages are only useful if the device is subscribed to "all", so this is checked
        // before anything is received.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("all"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        online(activity)
        // Home must be on top first, because the tap is judged by what ends up over it.
        waitFor("home") { activity.topFragment() is HomeFragment }

        topic("1")
        val notification = shown()!!
        assertEquals("Скидки", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Смотрите акцию", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Alcovita", notification.channelId)
        assertEquals(R.drawable.logo_black, notification.smallIcon.resId)
        assertEquals("title", tapIntent().action)

        // Delivers the tap to the running activity, as a second tap on a notification would.
        controller.newIntent(tapIntent())
        val html1 = serverHtml(1)
        waitFor("banner page") { activity.shownHtml() == html1 }

        // A tap while the banner page is on top reloads it in place.
        topic("2")
        controller.newIntent(tapIntent())
        val html2 = serverHtml(2)
        waitFor("reloaded banner page") { activity.shownHtml() == html2 }
        // One back-stack entry means the second page replaced the first rather than being pushed
        // on top of it.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        // An unknown page: the server's error is shown and the page stays.
        topic("99")
        controller.newIntent(tapIntent())
        waitFor("error") { dialogMessage()?.contains("Страница не найдена") == true }
        // After the error for page 99 the WebView still holds page 2's HTML.
        assertEquals(html2, activity.shownHtml())
    }

    @Test
    fun tapOnColdStartOpensBannerPageOverHome() {
        topic("2")
        // Cold start: the tap intent is the activity's launch intent, so there is no earlier
        // newIntent call.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tapIntent()).setup().get()
        online(activity)
        val html = serverHtml(2)
        waitFor("banner page") { activity.shownHtml() == html }
        // Going back lands on Home, which proves the banner page was stacked above it.
        activity.onBackPressed()
        waitFor("home") { activity.topFragment() is HomeFragment }
    }

    @Test
    fun onlyCompleteTopicOrAllowedPushMessagesShowNotification() {
        // Each of these four is dropped: no web_view_id, an empty title, an unknown type, and
        // "push" while pushes are off.
        receive("type" to "topic", "title" to "Скидки", "body" to "Смотрите акцию")
        receive("type" to "topic", "title" to "", "body" to "Смотрите акцию", "web_view_id" to "1")
        receive("type" to "news", "title" to "Скидки", "body" to "Смотрите акцию", "web_view_id" to "1")
        receive("type" to "push", "title" to "Скидки", "body" to "Смотрите акцию", "web_view_id" to "1")
        assertNull(shown())

        // With this setting on, the same "push" message that was dropped above is shown.
        LocaleStorage.setPush(1)
        receive("type" to "push", "title" to "Личное", "body" to "Смотрите акцию", "web_view_id" to "1")
        assertEquals("Личное", shown()!!.extras.getString(Notification.EXTRA_TITLE))
    }
}
