/*
 * Fetches the List<Faq> from FaqRepository.getAll for Constants.LANGUAGE_ID. The query is
 * subscribed on the subscribeOn scheduler, and the result or error reaches the caller's observer
 * on observeOn.
 */
package it.com.cytanor.domain.interactor.faq

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Faq
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.FaqRepository

class GetAllFaq constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val faqRepository: FaqRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<List<Faq>>) {

        // subscribeWith returns the observer it was given, and that observer is the Disposable
        // stored in the inherited disposable field.
        disposable = faqRepository.getAll(Constants.LANGUAGE_ID)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
