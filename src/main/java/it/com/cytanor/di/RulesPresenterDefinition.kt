/*
 * Registers RulesPresenter with a Koin context, using RulesPresenterFactory as its creator.
 */
package it.com.cytanor.di

import it.com.cytanor.view.rules.RulesPresenter

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

/**
 * Registers a singleton definition for [RulesPresenter].
 */
internal object RulesPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The factory keeps this context so it can resolve GetAllRules later.
        context.definitions += BeanDefinition("", RulesPresenter::class, true, definition = RulesPresenterFactory(context))
    }
}
