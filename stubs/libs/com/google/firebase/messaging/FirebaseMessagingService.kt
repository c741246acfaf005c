// Stand-in for Firebase Messaging's FirebaseMessagingService (the SDK is not used here): a plain
// Service whose onMessageReceived / onNewToken the app overrides; nothing delivers messages, so a
// test hands a RemoteMessage to onMessageReceived of the service it has set up.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
