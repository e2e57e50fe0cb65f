// Stand-in for Firebase Instance ID (FirebaseInstanceId, FirebaseInstanceIdService): one push
// token per install (this process), kept; nothing starts the service but the host.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID

class FirebaseInstanceId private constructor() {
    val token: String? = "iid-" + UUID.randomUUID()

    companion object {
        private val instance = FirebaseInstanceId()
        @JvmStatic fun getInstance() = instance
    }
}

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}
    override fun onBind(intent: Intent?): IBinder? = null
}
