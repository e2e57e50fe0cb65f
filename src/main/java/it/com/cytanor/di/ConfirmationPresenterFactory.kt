/*
 * Builds a ConfirmationPresenter when called, resolving its single CheckSubscribed interactor from
 * the Koin context captured at construction.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.channel.CheckSubscribed
import it.com.cytanor.view.channel.discover.confirmation.ConfirmationPresenter

import org.koin.dsl.context.Context

/**
 * Creates a [ConfirmationPresenter] with its interactor resolved from Koin.
 */
internal class ConfirmationPresenterFactory(private val context: Context) : () -> ConfirmationPresenter {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ConfirmationPresenter {
        // The Koin context is read from the stored context on each call. A SearchCheckSubscribed
        // helper looks up the registered definition.
        val koinContext = context.koinContext
        return ConfirmationPresenter(
                koinContext.resolveInstance(CheckSubscribed::class, SearchCheckSubscribed(koinContext, CheckSubscribed::class)) as CheckSubscribed
        )
    }
}
