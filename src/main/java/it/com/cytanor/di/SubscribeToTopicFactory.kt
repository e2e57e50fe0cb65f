/*
 * Builds a SubscribeToTopic from two named schedulers and an AppRepository resolved in the Koin
 * context behind the DSL Context it holds. Each call creates a new instance.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler

import it.com.cytanor.domain.interactor.app.SubscribeToTopic
import it.com.cytanor.domain.repository.AppRepository

import org.koin.dsl.context.Context

internal class SubscribeToTopicFactory(val receiver: Context) : () -> SubscribeToTopic {
    /**
     * Argument order matters. The "subscribeOn" bean goes first and "observeOn" second, and only
     * those names separate the two Scheduler lookups.
     */
    override fun invoke(): SubscribeToTopic = SubscribeToTopic(
        receiver.koinContext.resolveInstance(Scheduler::class, SubscribeToTopicSubscribeOnLookup(receiver.koinContext, "subscribeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(Scheduler::class, SubscribeToTopicObserveOnLookup(receiver.koinContext, "observeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(AppRepository::class, SubscribeToTopicRepositoryLookup(receiver.koinContext, AppRepository::class)) as AppRepository
    )
}
