/*
 * Supplies CheckSubscribedLastChannels instances when invoked as a plain function, drawing every
 * dependency from a Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.CheckSubscribedLastChannels
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

// Schedulers are looked up by bean name, the repository by its type.
internal class CheckSubscribedLastChannelsDefinition(private val context: Context) : () -> CheckSubscribedLastChannels {
    /**
     * Each resolved object is cast with as, so a bean named "subscribeOn" or "observeOn" that is
     * not a Scheduler fails with ClassCastException when this runs rather than later; the same
     * holds for a repository result of the wrong type.
     */
    override fun invoke() =
            CheckSubscribedLastChannels(context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("subscribeOn" ) }) as Scheduler,context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("observeOn" ) }) as Scheduler,context.koinContext.resolveInstance(ChannelRepository::class, { context.koinContext.beanRegistry.searchAll(ChannelRepository::class) }) as ChannelRepository)
}
