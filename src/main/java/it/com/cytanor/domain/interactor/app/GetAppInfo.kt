/*
 * Fetches app information for the language id fixed in Constants, not one the caller chooses, and
 * passes the single result or error to the given observer.
 */
package it.com.cytanor.domain.interactor.app

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.AppInfo
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AppRepository

class GetAppInfo(subscribeOn: Scheduler,
                 observeOn: Scheduler,
                 private val appRepository: AppRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<AppInfo>) {
        // subscribeWith returns the subscriber itself, so disposable holds the caller's observer
        // and disposing either one ends the same request.
        disposable = (
                appRepository.getAppInfo(Constants.LANGUAGE_ID)
                        .subscribeOn(this.subscribeOn)
                        .observeOn(this.observeOn)
                        .subscribeWith(subscriber)
        )
    }
}
