/*
 * Adapts Firebase Auth sign-in and sign-out to RxJava Singles. Sign-in waits for the credential
 * task's completion listener before emitting, while sign-out runs synchronously. Both emit true on
 * success, and both use the shared FirebaseAuth instance.
 */
package it.com.cytanor.data.store.remote.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

import io.reactivex.Single
import io.reactivex.SingleEmitter

import it.com.cytanor.data.exception.NoUserLoggedInException
import it.com.cytanor.domain.dto.SocialCredential

import timber.log.Timber

class FirebaseAuthStore {

    private val firebaseAuth = FirebaseAuth.getInstance()

    /**
     * The credential is cast to AuthCredential; a failing cast throws inside create and reaches
     * the subscriber as an error.
     */
    fun signInWithSocialProvider(socialCredential: SocialCredential<Any>): Single<Boolean>
            = Single.create { e: SingleEmitter<Boolean> ->
                firebaseAuth.signInWithCredential(socialCredential.authCredential as AuthCredential)
                        .addOnCompleteListener { task: Task<AuthResult> ->
                            if (task.isSuccessful) {
                                e.onSuccess(true)
                            } else {
                                // A failed task with no exception still errors, using
                                // NoUserLoggedInException.
                                e.onError(
                                        task.exception
                                        ?: NoUserLoggedInException()
                                )
                            }
                        }
            }


    fun signOut(): Single<Boolean> = Single.create<Boolean> { e ->
        try {
            firebaseAuth.signOut()
            Timber.i("sign out from firebase")
            e.onSuccess(true)
        } catch (ex: Exception) {
            e.onError(ex)
        }
    }
}
