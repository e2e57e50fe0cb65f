/*
 * Serves as a zero-argument factory that builds an AddChannel from beans held in a Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.channel.AddChannel
import it.com.cytanor.domain.repository.ChannelRepository
import org.koin.dsl.context.Context

// Schedulers are looked up by bean name, the repository by its type.
internal class AddChannelDefinition(private val context: Context) : () -> AddChannel {
    /**
     * Each call constructs a new AddChannel with the subscribeOn scheduler, then the observeOn
     * scheduler, then the repository; both schedulers share one type, so swapping the names would
     * still compile but pass each to the wrong parameter.
     */
    override fun invoke() =
            AddChannel(context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("subscribeOn" ) }) as Scheduler,context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("observeOn" ) }) as Scheduler,context.koinContext.resolveInstance(ChannelRepository::class, { context.koinContext.beanRegistry.searchAll(ChannelRepository::class) }) as ChannelRepository)
}
