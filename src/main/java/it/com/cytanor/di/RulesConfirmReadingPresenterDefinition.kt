/*
 * Registers RulesConfirmReadingPresenter with a Koin context, using
 * RulesConfirmReadingPresenterFactory to create it.
 */
package it.com.cytanor.di

import it.com.cytanor.view.rules.confirm_reading.RulesConfirmReadingPresenter

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

/**
 * Registers a singleton definition for [RulesConfirmReadingPresenter].
 */
internal object RulesConfirmReadingPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The same context is passed to the factory, which resolves PutBooleanPreference from it.
        context.definitions += BeanDefinition("", RulesConfirmReadingPresenter::class, true, definition = RulesConfirmReadingPresenterFactory(context))
    }
}
