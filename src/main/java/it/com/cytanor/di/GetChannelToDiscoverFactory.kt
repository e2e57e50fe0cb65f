/*
 * Produces a GetChannelToDiscover interactor by pulling two named schedulers and the
 * ChannelRepository from the Koin context each time it is invoked.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.GetChannelToDiscover
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

internal class GetChannelToDiscoverFactory(
    private val context: Context
) : () -> GetChannelToDiscover {
    override fun invoke(): GetChannelToDiscover {
        val koinContext = context.koinContext
        // The repository lookup is passed as a lambda, so searchAll runs only when resolveInstance
        // calls it, in the same way as the BeanByName lookups.
        return GetChannelToDiscover(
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
