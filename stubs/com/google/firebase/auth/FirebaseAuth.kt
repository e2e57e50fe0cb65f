// Stand-in for Firebase Auth (FirebaseAuth, FirebaseUser, AuthCredential, AuthResult,
// GoogleAuthProvider): signing in with a Google id token from the sign-in stand-in makes that
// account the current user for the rest of the process; its uid is a fixed function of the email.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val displayName: String?, val email: String?, val photoUrl: Uri? = null)

class AuthResult internal constructor(val user: FirebaseUser)

class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"
    @JvmStatic fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(PROVIDER_ID, idToken)
}

class FirebaseAuth private constructor() {
    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = GoogleSignInAccount.fromIdToken(credential.idToken)
            ?: return Tasks.forException(IllegalArgumentException("The credential names no account"))
        val uid = UUID.nameUUIDFromBytes(account.email.lowercase().toByteArray()).toString().replace("-", "")
        return FirebaseUser(uid, account.displayName, account.email).let { currentUser = it; Tasks.forResult(AuthResult(it)) }
    }

    fun signOut() { currentUser = null }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}
