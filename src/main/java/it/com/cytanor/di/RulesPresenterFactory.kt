/*
 * Builds a RulesPresenter when called, resolving its GetAllRules interactor from the Koin context
 * captured at construction.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.rules.GetAllRules
import it.com.cytanor.view.rules.RulesPresenter

import org.koin.dsl.context.Context

/**
 * Creates a [RulesPresenter] with its interactor resolved from Koin.
 */
internal class RulesPresenterFactory(private val context: Context) : () -> RulesPresenter {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): RulesPresenter {
        // The Koin context is read at call time. SearchGetAllRules looks up the GetAllRules
        // definition, and the result is cast.
        val koinContext = context.koinContext
        return RulesPresenter(
                koinContext.resolveInstance(GetAllRules::class, SearchGetAllRules(koinContext, GetAllRules::class)) as GetAllRules
        )
    }
}
