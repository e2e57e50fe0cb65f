/*
 * Routes Firebase sign-in and sign-out and keeps the session store in step with them. Google
 * sign-in fails fast with NoInternetException when offline and otherwise defers to the Firebase
 * store. Sign-out clears session data only after the Firebase sign-out emits, so a failed sign-out
 * leaves the session intact.
 */
package it.com.cytanor.data.repository

import io.reactivex.Completable
import io.reactivex.Single
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.store.remote.firebase.FirebaseAuthStore
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.repository.AuthRepository
import timber.log.Timber

class AuthDataRepository(private val connectionStatus: ConnectionStatus,
                         private val firebaseAuthStore: FirebaseAuthStore,
                         private val sessionDataRepository: SessionDataRepository
) : DataRepository(), AuthRepository {

    override fun signInWithGoogle(socialCredential: SocialCredential<Any>): Single<Boolean> {
        return if (connectionStatus.isOffline()) getNoInternetError()
        else firebaseAuthStore.signInWithSocialProvider(socialCredential)
    }

    override fun signOut(): Completable {
        return firebaseAuthStore.signOut()
                .flatMapCompletable {
                    // clear session data
                    Timber.i("sign out clear data")
                    // This runs inside flatMapCompletable, so an exception here surfaces as the
                    // Completable's error.
                    sessionDataRepository.reset()

                    Completable.complete()
                }
    }
}
