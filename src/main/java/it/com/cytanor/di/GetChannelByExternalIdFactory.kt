/*
 * Wires a GetChannelByExternalId interactor on demand. Each invocation reads the Koin context
 * again, resolves both schedulers by their registered names and finds the ChannelRepository by
 * type.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.GetChannelByExternalId
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

internal class GetChannelByExternalIdFactory(
    private val context: Context
) : () -> GetChannelByExternalId {
    override fun invoke(): GetChannelByExternalId {
        // Nothing is cached between calls, so each invocation yields a new interactor, which fits
        // its registration as a factory.
        val koinContext = context.koinContext
        return GetChannelByExternalId(
            subscribeOn = koinContext.resolveInstance(
                Scheduler::class,
                BeanByName(koinContext = koinContext, name = "subscribeOn")
            ) as Scheduler,
            observeOn = koinContext.resolveInstance(
                Scheduler::class,
                BeanByName(koinContext = koinContext, name = "observeOn")
            ) as Scheduler,
            channelRepository = koinContext.resolveInstance(
                ChannelRepository::class,
                { koinContext.beanRegistry.searchAll(ChannelRepository::class) }
            ) as ChannelRepository
        )
    }
}
