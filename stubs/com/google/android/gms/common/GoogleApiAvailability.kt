// Stand-in for Play services base (GoogleApiAvailability, ConnectionResult): services are always
// available here.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

class ConnectionResult(val errorCode: Int) {
    companion object { const val SUCCESS = 0 }
}

class GoogleApiAvailability private constructor() {
    /**
     * This stub always gives SUCCESS, whatever the device; Play services checks what is installed.
     */
    fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    fun isUserResolvableError(errorCode: Int) = errorCode != ConnectionResult.SUCCESS
    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("Google Play services error $errorCode").create()

    companion object {
        private val instance = GoogleApiAvailability()
        @JvmStatic fun getInstance() = instance
    }
}
