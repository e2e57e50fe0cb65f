/*
 * Resolves the dependencies of UpdateChannel from the Koin context held in context and constructs
 * it whenever this factory is invoked.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

internal class DomainModuleUpdateChannel(private val context: Context) : () -> UpdateChannel {

    /**
     * Resolution runs only inside invoke, so a missing or misnamed subscribeOn or observeOn
     * definition surfaces when UpdateChannel is requested, not when this factory object is built.
     */
    override fun invoke() =
        UpdateChannel(
            context.koinContext.resolveInstance(
                Scheduler::class,
                SearchByNameLookup(
                    context.koinContext,
                    "subscribeOn"
                )
            ) as Scheduler,
            context.koinContext.resolveInstance(
                Scheduler::class,
                SearchByNameLookup(
                    context.koinContext,
                    "observeOn"
                )
            ) as Scheduler,
            context.koinContext.resolveInstance(
                ChannelRepository::class
            ) {
                context.koinContext.beanRegistry.searchAll(
                    ChannelRepository::class
                )
            } as ChannelRepository
        )
}
