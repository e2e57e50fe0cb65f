/*
 * Stores a boolean under the given key and signals only completion or failure to a completable
 * observer; no value comes back.
 */
package it.com.cytanor.domain.interactor.app

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AppRepository

class PutBooleanPreference(subscribeOn: Scheduler,
                           observeOn: Scheduler,
                           private val appRepository: AppRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(prefKey: String, value: Boolean, subscriber: DisposableCompletableObserver) {
        // Nothing is subscribed until subscribeWith, and the observer it returns is kept as
        // disposable so the subscription can be disposed later.
        disposable = (
            appRepository.putBooleanPreference(prefKey, value)
                .observeOn(observeOn)
                .subscribeOn(subscribeOn)
                .subscribeWith(subscriber)
        )
    }
}
