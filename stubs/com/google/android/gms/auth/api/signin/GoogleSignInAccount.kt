// Stand-in for Play services auth sign-in (GoogleSignInOptions, GoogleSignInAccount,
// GoogleSignInResult). No Google screen: the host answers the sign-in Intent with
// GoogleSignInAccount.resultIntent(email, displayName). The id token plainly carries the email
// and display name ("idToken:<email>:<displayName>") so the Firebase Auth stand-in can read them.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.Status

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object { @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions() }
}

class GoogleSignInAccount internal constructor(val email: String, val displayName: String?) {
    val idToken: String get() = "idToken:$email:${displayName.orEmpty()}"

    companion object {
        private const val EXTRA_EMAIL = "googlesignin.stub.email"
        private const val EXTRA_NAME = "googlesignin.stub.displayName"

        /** The result Intent of the sign-in activity when the user picks this account. */
        @JvmStatic fun resultIntent(email: String, displayName: String?): Intent =
            Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, displayName)

        internal fun fromIntent(data: Intent) =
            data.getStringExtra(EXTRA_EMAIL)?.takeIf { it.isNotEmpty() }?.let { GoogleSignInAccount(it, data.getStringExtra(EXTRA_NAME)) }

        internal fun fromIdToken(idToken: String?) = idToken?.split(":", limit = 3)
            ?.takeIf { it.size == 3 && it[0] == "idToken" && it[1].isNotEmpty() }
            ?.let { GoogleSignInAccount(it[1], it[2].ifEmpty { null }) }
    }
}

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?, val status: Status) {
    val isSuccess: Boolean get() = status.isSuccess
}
