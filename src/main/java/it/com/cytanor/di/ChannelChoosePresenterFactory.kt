/*
 * Builds a ChannelChoosePresenter on each call, taking its single GetYoutubeChannel dependency
 * from the Koin context of the wrapped DSL context.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.channel.GetYoutubeChannel
import it.com.cytanor.view.channel.add.choose.ChannelChoosePresenter
import org.koin.dsl.context.Context

internal class ChannelChoosePresenterFactory(private val context: Context) : () -> ChannelChoosePresenter {
	override fun invoke(): ChannelChoosePresenter {
		val koinContext = context.koinContext
		// The search object locates the definition by class, and the cast fails with
		// ClassCastException if another type is returned.
		return ChannelChoosePresenter(koinContext.resolveInstance(GetYoutubeChannel::class, GetYoutubeChannelSearch(koinContext, GetYoutubeChannel::class)) as GetYoutubeChannel)
	}
}
