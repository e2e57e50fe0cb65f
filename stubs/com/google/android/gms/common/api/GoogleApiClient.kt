// Stand-in for Play services base (GoogleApiClient and its Builder, Api, PendingResult,
// ResultCallback, Status): the client connects to nothing; results come back on the main Looper.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult

class Api<O>(val name: String)

class Status(val statusCode: Int) {
    val isSuccess: Boolean get() = statusCode == 0
}

interface ResultCallback<R> { fun onResult(result: R) }

class PendingResult<R>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) { Handler(Looper.getMainLooper()).post { callback.onResult(result) } }
}

class GoogleApiClient private constructor() {
    interface OnConnectionFailedListener { fun onConnectionFailed(result: ConnectionResult) }

    class Builder(context: Context) {
        fun enableAutoManage(activity: FragmentActivity, listener: OnConnectionFailedListener?) = this
        fun <O> addApi(api: Api<O>, options: O) = this
        fun build() = GoogleApiClient()
    }
}
