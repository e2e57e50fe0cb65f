/*
 * Triggers UserRepository.updateLastAccess with no arguments, subscribing on subscribeOn and
 * reporting completion or error to the caller's completable observer on observeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class UpdateLastAccess constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableCompletableObserver) {

        // The observer returned by subscribeWith is stored in the inherited disposable field and
        // replaces any value held there before.
        disposable = userRepository.updateLastAccess()
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
