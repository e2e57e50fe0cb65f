/*
 * Runs UserRepository.recoverSession, subscribed on subscribeOn, and delivers its Boolean result
 * to the caller's observer on observeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class RecoverSession constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<Boolean>) {

        // Listing subscribeOn before observeOn works the same as the reverse order. subscribeOn
        // fixes where the upstream is subscribed, and observeOn fixes where results arrive.
        disposable = userRepository.recoverSession()
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribeWith(subscriber)
    }
}
