/*
 * Asks UserRepository.checkSawHint about the given hintKey and delivers the Boolean answer to the
 * caller's observer on observeOn, with the lookup subscribed on subscribeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class CheckSawHint constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(hintKey: String, subscriber: DisposableSingleObserver<Boolean>) {

        // hintKey is forwarded unchanged, and an empty key is not checked in this class.
        disposable = userRepository.checkSawHint(hintKey)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
