/*
 * Signs out through the auth repository and tells a completable observer whether it finished or
 * failed.
 */
package it.com.cytanor.domain.interactor.authentication

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AuthRepository

class SignOut(subscribeOn: Scheduler, observeOn: Scheduler,
              private val authRepository: AuthRepository
) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableCompletableObserver) {
        // The observer returned by subscribeWith is stored as disposable, which ties the sign-out
        // subscription to this use case.
        disposable = (
                authRepository.signOut()
                        .observeOn(observeOn)
                        .subscribeOn(subscribeOn)
                        .subscribeWith(subscriber)
        )
    }
}
