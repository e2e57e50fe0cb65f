/*
 * Reads one boolean preference by key and reports it to a single observer, with the repository
 * source subscribed on the subscribeOn scheduler.
 */
package it.com.cytanor.domain.interactor.app

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AppRepository

class GetBooleanPreference(subscribeOn: Scheduler,
                           observeOn: Scheduler,
                           private val appRepository: AppRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(prefKey: String, subscriber: DisposableSingleObserver<Boolean>) {
        // Putting observeOn before subscribeOn still delivers callbacks on observeOn, since
        // subscribeOn's place in the chain does not matter.
        disposable = (
            appRepository.getBooleanPreference(prefKey)
                .observeOn(observeOn)
                .subscribeOn(subscribeOn)
                .subscribeWith(subscriber)
        )
    }
}
