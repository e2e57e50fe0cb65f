/*
 * Builds a FaqPresenter when called, resolving its GetAllFaq interactor from the Koin context
 * given at construction.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.faq.GetAllFaq
import it.com.cytanor.view.faq.FaqPresenter

import org.koin.dsl.context.Context

/**
 * Creates a [FaqPresenter] with its interactor resolved from Koin.
 */
internal class FaqPresenterFactory(private val context: Context) : () -> FaqPresenter {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): FaqPresenter {
        // SearchGetAllFaq scans the bean registry for the GetAllFaq definition, and the result is
        // cast.
        val koinContext = context.koinContext
        return FaqPresenter(
                koinContext.resolveInstance(GetAllFaq::class, SearchGetAllFaq(koinContext, GetAllFaq::class)) as GetAllFaq
        )
    }
}
