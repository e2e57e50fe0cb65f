/*
 * Passes a topic string to the repository's topic subscription and reports completion or error to
 * a completable observer.
 */
package it.com.cytanor.domain.interactor.app

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AppRepository

class SubscribeToTopic(subscribeOn: Scheduler,
                       observeOn: Scheduler,
                       private val appRepository: AppRepository
) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(topic: String, subscriber: DisposableCompletableObserver) {
        // Here subscribeOn comes before observeOn, unlike several neighbouring use cases; the
        // schedulers used are the same either way.
        disposable = (
                appRepository.subscribeToTopic(topic)
                        .subscribeOn(this.subscribeOn)
                        .observeOn(this.observeOn)
                        .subscribeWith(subscriber)
        )
    }
}
