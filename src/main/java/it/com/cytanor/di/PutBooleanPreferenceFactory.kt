/*
 * Builds a PutBooleanPreference from three dependencies resolved in the Koin context reachable
 * through the DSL Context it holds. Each call constructs a new instance and runs every resolution
 * again.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler

import it.com.cytanor.domain.interactor.app.PutBooleanPreference
import it.com.cytanor.domain.repository.AppRepository

import org.koin.dsl.context.Context

internal class PutBooleanPreferenceFactory(val receiver: Context) : () -> PutBooleanPreference {
    /**
     * Both schedulers have the same type, so only the names "subscribeOn" and "observeOn" decide
     * which bean fills the first and second argument. The repository is found by its class, and
     * each `as` cast throws ClassCastException if a resolved bean has another type.
     */
    override fun invoke(): PutBooleanPreference = PutBooleanPreference(
        receiver.koinContext.resolveInstance(Scheduler::class, PutBooleanPreferenceSubscribeOnLookup(receiver.koinContext, "subscribeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(Scheduler::class, PutBooleanPreferenceObserveOnLookup(receiver.koinContext, "observeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(AppRepository::class, PutBooleanPreferenceRepositoryLookup(receiver.koinContext, AppRepository::class)) as AppRepository
    )
}
