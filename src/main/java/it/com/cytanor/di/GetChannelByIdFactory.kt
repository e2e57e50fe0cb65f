/*
 * Builds a GetChannelById interactor. Each call resolves the subscribe and observe schedulers by
 * name and the ChannelRepository by type from the context supplied at construction.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.GetChannelById
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

internal class GetChannelByIdFactory(
    private val context: Context
) : () -> GetChannelById {
    override fun invoke(): GetChannelById {
        val koinContext = context.koinContext
        // The strings subscribeOn and observeOn must match the names given to bean in the domain
        // module.
        return GetChannelById(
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
