// Stand-in for Firebase Messaging's RemoteMessage (the SDK is not used here): a message with its
// data map and, optionally, a notification part; tests build one with RemoteMessage(mapOf(...)).
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
