/*
 * Creates GetAllFaq on demand for Koin, pulling the subscribeOn and observeOn schedulers by name
 * and a FaqRepository by type from the same koinContext.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.faq.GetAllFaq
import it.com.cytanor.domain.repository.FaqRepository
import org.koin.dsl.context.Context

internal class DomainModuleGetAllFaq(private val context: Context) : () -> GetAllFaq {

    /**
     * Each as cast throws ClassCastException if the bean found for a lookup is not of the expected
     * type, so both names must map to Scheduler beans.
     */
    override fun invoke() =
        GetAllFaq(
            context.koinContext.resolveInstance(
                Scheduler::class,
                SearchByNameLookup(

                    context.koinContext,
                    "subscribeOn"
                )
            ) as Scheduler,
            context.koinContext.resolveInstance(
                Scheduler::class,
                SearchByNameLookup(

                    context.koinContext,
                    "observeOn"
                )
            ) as Scheduler,
            context.koinContext.resolveInstance(
                FaqRepository::class
            ) {
                context.koinContext.beanRegistry.searchAll(
                    FaqRepository::class
                )
            } as FaqRepository
        )
}
