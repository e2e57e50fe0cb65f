/*
 * Loads the current User from UserRepository.getCurrentUser and hands it to the caller's single
 * observer on observeOn, with the call subscribed on subscribeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class GetCurrentUser constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<User>) {

        // A Single delivers exactly one onSuccess or one onError to the observer.
        disposable = userRepository.getCurrentUser()
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
