// Stand-in for Play services auth GoogleAuthUtil and the exceptions google-api-client-android's
// GoogleAccountCredential calls and catches: the OAuth2 token for a device account is
// "token:<account name>", which the YouTube stand-in server reads to know the account.
package com.google.android.gms.auth

import android.content.Context
import android.content.Intent
import java.io.IOException

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String?, intent: Intent?) :
    UserRecoverableAuthException(message, intent)

object GoogleAuthUtil {
    @JvmStatic @Throws(IOException::class, GoogleAuthException::class)
    fun getToken(context: Context, accountName: String?, scope: String): String =
        if (accountName.isNullOrEmpty()) throw GoogleAuthException("No account selected") else "token:$accountName"

    @JvmStatic fun invalidateToken(context: Context, token: String?) {}
}
