/*
 * Fetches the List<Rule> from RulesRepository.getAll for Constants.LANGUAGE_ID. The query is
 * subscribed on subscribeOn, and the result reaches the caller's observer on observeOn.
 */
package it.com.cytanor.domain.interactor.rules

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Rule
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.RulesRepository

class GetAllRules constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val rulesRepository: RulesRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<List<Rule>>) {

        // Constants.LANGUAGE_ID is fixed in this call, so callers cannot pick the language of the
        // rules they receive.
        disposable = rulesRepository.getAll(Constants.LANGUAGE_ID)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
