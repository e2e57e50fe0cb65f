/*
 * Reads the interests as a Set<Int> from UserRepository.getInterests and delivers them to the
 * caller's observer on observeOn, subscribing on subscribeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class GetUserInterests constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<Set<Int>>) {

        // Because the result is a Set, it holds each Int at most once.
        disposable = userRepository.getInterests()
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
