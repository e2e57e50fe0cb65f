/*
 * Sends a Set<Int> of interests to UserRepository.saveInterests, subscribing on subscribeOn and
 * reporting completion or error to the caller's observer on observeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class SaveUserInterests constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(interests: Set<Int>, subscriber: DisposableCompletableObserver) {

        // The set is forwarded as is, and an empty set is not rejected here.
        disposable = userRepository.saveInterests(interests)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
