/*
 * Registers ConfirmationPresenter with a Koin context, using ConfirmationPresenterFactory to
 * create it.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.discover.confirmation.ConfirmationPresenter

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

/**
 * Registers a singleton definition for [ConfirmationPresenter].
 */
internal object ConfirmationPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The factory is given this context, which it later uses to resolve CheckSubscribed.
        context.definitions += BeanDefinition("", ConfirmationPresenter::class, true, definition = ConfirmationPresenterFactory(context))
    }
}
