/*
 * Creates a GetChannelsByUser interactor on each invocation. Its schedulers are resolved by name
 * and its ChannelRepository by type, all from the wrapped Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.GetChannelsByUser
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

internal class GetChannelsByUserFactory(
    private val context: Context
) : () -> GetChannelsByUser {
    override fun invoke(): GetChannelsByUser {
        val koinContext = context.koinContext
        // Both schedulers share the Scheduler type, so only the name tells the background
        // scheduler apart from the result-delivery one.
        return GetChannelsByUser(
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
