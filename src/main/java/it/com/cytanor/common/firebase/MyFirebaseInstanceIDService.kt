/*
 * Sends this device's Firebase Instance ID token to the PersistToken interactor, both when the
 * service is created and whenever Firebase reports a refresh. Each call only logs its outcome with
 * Timber.
 */
package it.com.cytanor.common.firebase

import android.text.TextUtils

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.user.PersistToken

import org.koin.android.ext.android.inject

import timber.log.Timber

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {


    /**
     * Resolved lazily from Koin on first access, so the application must have started Koin before
     * either callback runs.
     */
    val persistToken by inject<PersistToken>()

    override fun onCreate() {
        super.onCreate()
        val token = FirebaseInstanceId.getInstance().token
        // The token can still be null or empty before registration finishes; in that case nothing
        // is persisted here, and onTokenRefresh sends it later.
        if (!TextUtils.isEmpty(token)) {
            persistToken.execute(token!!, object : DisposableCompletableObserver() {
                override fun onComplete() {
                    Timber.i("persistToken")
                }

                override fun onError(e: Throwable) {
                    Timber.e(e, "persistToken: %s", e.message)
                }
            })
        }
    }

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        persistToken.execute(refreshedToken!!, object : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.i("onTokenRefresh")
            }

            override fun onError(e: Throwable) {
                Timber.e(e, "onTokenRefresh: %s", e.message)
            }
        })
    }

}
