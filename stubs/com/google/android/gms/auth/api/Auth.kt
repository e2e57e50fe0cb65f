// Stand-in for Play services auth (Auth.GOOGLE_SIGN_IN_API and Auth.GoogleSignInApi): the sign-in
// Intent targets no real activity; its result Intent is read by getSignInResultFromIntent.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

object Auth {
    @JvmField val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")

    object GoogleSignInApi {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        private const val SIGN_IN_CANCELLED = 12501

        @JvmStatic fun getSignInIntent(client: GoogleApiClient?) = Intent(ACTION_SIGN_IN)
        @JvmStatic fun getSignInResultFromIntent(data: Intent): GoogleSignInResult =
            GoogleSignInAccount.fromIntent(data).let { GoogleSignInResult(it, Status(if (it != null) 0 else SIGN_IN_CANCELLED)) }
        // This stub reports success on the main Looper and clears no account, unlike Play
        // services, which signs the client's account out.
        @JvmStatic fun signOut(client: GoogleApiClient) = PendingResult(Status(0))
    }
}
