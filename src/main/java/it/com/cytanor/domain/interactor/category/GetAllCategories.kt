/*
 * Loads every category for the language id fixed in Constants and hands the whole list to a single
 * observer in one emission.
 */
package it.com.cytanor.domain.interactor.category

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.CategoryRepository

class GetAllCategories(subscribeOn: Scheduler, observeOn: Scheduler,
                       private val categoryRepository: CategoryRepository
) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(subscriber: DisposableSingleObserver<List<Category>>) {
        // The list is passed through unchanged; no filtering or sorting happens here.
        disposable = (
                categoryRepository.getAll(Constants.LANGUAGE_ID)
                        .observeOn(observeOn)
                        .subscribeOn(subscribeOn)
                        .subscribeWith(subscriber)
        )
    }
}
