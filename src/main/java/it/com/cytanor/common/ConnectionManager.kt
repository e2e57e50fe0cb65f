/*
 * Answers ConnectionStatus by asking the platform's connectivity service whether an active network
 * exists and is connected.
 */
package it.com.cytanor.common

import android.content.Context
import android.net.ConnectivityManager
import it.com.cytanor.data.common.ConnectionStatus

class ConnectionManager(private val context: Context) : ConnectionStatus {

    override fun isOffline(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network (null) counts as offline without checking isConnected.
        return networkInfo == null || !networkInfo.isConnected
    }
}
