/*
 * Builds a RulesConfirmReadingPresenter when called, resolving its PutBooleanPreference interactor
 * from the Koin context captured at construction.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.app.PutBooleanPreference
import it.com.cytanor.view.rules.confirm_reading.RulesConfirmReadingPresenter

import org.koin.dsl.context.Context

/**
 * Creates a [RulesConfirmReadingPresenter] with its interactor resolved from Koin.
 */
internal class RulesConfirmReadingPresenterFactory(private val context: Context) : () -> RulesConfirmReadingPresenter {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): RulesConfirmReadingPresenter {
        // The Koin context is taken from the stored context at call time.
        // SearchPutBooleanPreference then finds the matching definition in the bean registry.
        val koinContext = context.koinContext
        return RulesConfirmReadingPresenter(
                koinContext.resolveInstance(PutBooleanPreference::class, SearchPutBooleanPreference(koinContext, PutBooleanPreference::class)) as PutBooleanPreference
        )
    }
}
