// Stand-in for Firebase Messaging's FirebaseMessaging (the SDK is not used here): topic
// subscriptions are kept in memory (subscribedTopics, readable by tests) and the token is a
// stable local string.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {
    val subscribedTopics: MutableSet<String> = LinkedHashSet()

    val token: Task<String>
        get() = Task(TOKEN, null)

    fun subscribeToTopic(topic: String): Task<Void?> {
        subscribedTopics.add(topic)
        return Task(null, null)
    }

    companion object {
        const val TOKEN = "local-fcm-token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
