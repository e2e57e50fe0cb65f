/*
 * Base for use cases that keeps two schedulers for subclasses and one disposable. The disposable
 * starts empty, so unsubscribe can be called before any work is assigned.
 */
package it.com.cytanor.domain.interactor

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Base abstract class for all Domain layer UseCase classes
 */
abstract class BaseUseCase (subscribeOn: Scheduler, observeOn: Scheduler) {

    protected val subscribeOn = subscribeOn
    protected val observeOn = observeOn
    protected var disposable: Disposable

    init {
        disposable = Disposables.empty()
    }

    fun unsubscribe() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
