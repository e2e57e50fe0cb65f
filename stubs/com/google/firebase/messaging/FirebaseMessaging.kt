// Stand-in for Firebase Cloud Messaging (FirebaseMessaging): subscribing records the topic in
// subscribedTopics; no push messages arrive here.
package com.google.firebase.messaging

import java.util.concurrent.CopyOnWriteArraySet

class FirebaseMessaging private constructor() {
    val subscribedTopics: MutableSet<String> = CopyOnWriteArraySet()

    fun subscribeToTopic(topic: String) { subscribedTopics.add(topic) }

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}
