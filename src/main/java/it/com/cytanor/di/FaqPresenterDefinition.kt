/*
 * Registers FaqPresenter with a Koin context, using FaqPresenterFactory as its creator.
 */
package it.com.cytanor.di

import it.com.cytanor.view.faq.FaqPresenter

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

/**
 * Registers a singleton definition for [FaqPresenter].
 */
internal object FaqPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The factory keeps this context so it can resolve GetAllFaq later.
        context.definitions += BeanDefinition("", FaqPresenter::class, true, definition = FaqPresenterFactory(context))
    }
}
