/*
 * Hands a token string to UserRepository.persistToken, subscribing on subscribeOn and reporting
 * completion or error to the caller's completable observer on observeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class PersistToken constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(token: String, subscriber: DisposableCompletableObserver) {

        // The token is passed through as given, with no checks in this class.
        disposable = userRepository.persistToken(token)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
