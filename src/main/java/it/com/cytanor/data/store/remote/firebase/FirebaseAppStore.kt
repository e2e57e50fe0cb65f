/*
 * Wraps the Firebase Messaging topic subscription in a Completable so it can join Rx chains.
 */
package it.com.cytanor.data.store.remote.firebase

import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.Completable

import timber.log.Timber

class FirebaseAppStore {

    fun subscribeToTopic(topic: String): Completable {
        return Completable.create { e ->
            try {
                FirebaseMessaging.getInstance()
                        .subscribeToTopic(topic)
                Timber.i("subscribeToTopic %s - success", topic)
                // Completes once the call returns without throwing; any exception thrown
                // synchronously is logged and passed to onError.
                e.onComplete()
            } catch (ex: Exception) {
                Timber.e(ex, "subscribeToTopic: %s", ex.message)
                e.onError(ex)
            }
        }
    }
}
