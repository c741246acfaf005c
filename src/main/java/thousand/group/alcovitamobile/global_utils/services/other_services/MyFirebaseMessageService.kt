/*
 * Receives Firebase data messages and turns them into a local notification that opens
 * MainActivity. onMessageReceived reads type, title, body and web_view_id from the data map and
 * reads the push and sound settings from LocaleStorage. setNotification decides whether the
 * notification is shown. showNotificationBuilder creates the PendingIntent and the system
 * notification manager, and on Android O and above the channel. createNotificationBuilder builds
 * and posts the notification under a fixed id.
 */
package thousand.group.alcovitamobile.global_utils.services.other_services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.Serializable

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.views.main.views.MainActivity

class MyFirebaseMessageService : FirebaseMessagingService()
{
    private lateinit var notificationManager: NotificationManager
    /**
     * Used both as the channel id and as the builder's channel, so the two always match.
     */
    private val ADMIN_CHANNEL_ID = "Alcovita"
    val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    /**
     * Fixed id, so each new notification replaces the previous one rather than stacking.
     */
    val notificationId = 1000

    override fun onNewToken(token: String)
    {
        super.onNewToken(token)
        Log.i(TAG, "Received Token")
    }

    override fun onMessageReceived(message: RemoteMessage)
    {
        super.onMessageReceived(message)

        with(LocaleStorage) {
            val push = getPush()
            val sound = getSound()
            Log.i(TAG, "Received data: " + message.data)
            Log.i(TAG, "Received not title : " + message.notification?.title)
            Log.i(TAG, "Received not body : " + message.notification?.body)

            if (!message.data.isNullOrEmpty())
            {
                val type: String? = message.data["type"]
                val title: String? = message.data["title"]
                val body: String? = message.data["body"]
                val image: String? = message.data["image"]
                // The id arrives as a string and is parsed to Long; a missing key gives null, and
                // that suppresses the notification below.
                val webViewId: Long? = if (message.data["web_view_id"] != null) message.data["web_view_id"]?.toLong() else null

                Log.i(TAG, "Sound perm: " + sound)
                Log.i(TAG, "Push perm: " + push)
                Log.i(TAG, "TYPE: " + type)
                Log.i(TAG, "Title: " + title)
                Log.i(TAG, "Body: " + body)
                Log.i(TAG, "image: " + image)

                // All four values are required; the image value is only logged. A stored setting
                // counts as enabled only when it equals 1.
                if (!type.isNullOrEmpty() && !title.isNullOrEmpty() && !body.isNullOrEmpty() && webViewId != null)
                    setNotification(type, title, body, webViewId, push == 1, sound == 1)
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setUpNotificationChannels()
    {
        val adminChannelName = getString(R.string.notifications_admin_channel_name)
        val adminChannelDescription = getString(R.string.notifications_admin_channel_desc)

        val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH).apply {
            description = adminChannelDescription
            enableLights(true)
            lightColor = Color.CYAN
            enableVibration(true)
        }
        notificationManager.createNotificationChannel(adminChannel)
    }

    private fun setNotification(type: String, title: String, body: String, webViewId: Long?, permPush: Boolean, permAudio: Boolean)
    {
        // A "push" message needs the push setting on, while a "topic" message is shown whatever
        // that setting is. For example, with type "push" and push off nothing appears; with type
        // "topic" and push off it is shown. Any other type is dropped.
        val pushFalg = permPush && type == "push"
        val topicFlag = type == "topic"
        if (pushFalg || topicFlag)
        {
            showNotificationBuilder(type, title, body, webViewId, permPush, permAudio)
        }
    }

    private fun showNotificationBuilder(type: String, title: String, body: String, webViewId: Long?, permPush: Boolean, permAudio: Boolean)
    {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            action = "title"
            // The cast picks the Serializable overload of putExtra for the nullable Long.
            putExtra("web_view_id", webViewId as Serializable?)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest
        // web_view_id replaces the extras of earlier ones.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The lateinit manager must be set here before setUpNotificationChannels and
        // createNotificationBuilder use it, or they would throw.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // notification channels exist only on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setUpNotificationChannels()
        }

        createNotificationBuilder(title, body, permPush, permAudio, pendingIntent)
    }

    private fun createNotificationBuilder(title: String, body: String, permPush: Boolean, permAudio: Boolean, pendingIntent: PendingIntent)
    {
        NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
            .setSmallIcon(R.drawable.logo_black)
            .setContentTitle(title)
            .setContentText(body)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).apply {

                // On Android O and above the channel's settings govern sound, so this flag mostly
                // affects older versions.
                if (permAudio)
                {
                    setSound(defaultSoundUri)
                }

                notificationManager.notify(notificationId, build())
            }
    }

    companion object
    {
        const val TAG = "FMService"
    }

}
