/*
 * Supplies ChannelSubsPresenter instances as a no-argument function, building a new presenter on
 * every invoke call with its GetSubsFromChannel dependency looked up from the Koin context each
 * time.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.user.GetSubsFromChannel
import it.com.cytanor.view.channel.subs.ChannelSubsPresenter
import org.koin.dsl.context.Context

internal class ChannelSubsPresenterProvider(private val context: Context) : Function0<ChannelSubsPresenter> {
    override fun invoke(): ChannelSubsPresenter {
        return ChannelSubsPresenter(
                context.koinContext.resolveInstance(GetSubsFromChannel::class, {
                    context.koinContext.beanRegistry.searchAll(GetSubsFromChannel::class)
                }) as GetSubsFromChannel
        )
    }
}
