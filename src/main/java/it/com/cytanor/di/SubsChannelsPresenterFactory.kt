/*
 * Builds a SubsChannelsPresenter on each call, reading the Koin context then to resolve its
 * GetChannelsByUser dependency.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.channel.GetChannelsByUser
import it.com.cytanor.view.subs.channels.SubsChannelsPresenter
import org.koin.dsl.context.Context

internal class SubsChannelsPresenterFactory(private val context: Context) : () -> SubsChannelsPresenter {
	override fun invoke(): SubsChannelsPresenter {
		val koinContext = context.koinContext
		// The dependency is found by class through its search object and cast, throwing
		// ClassCastException if another type comes back.
		return SubsChannelsPresenter(koinContext.resolveInstance(GetChannelsByUser::class, GetChannelsByUserSearch(koinContext, GetChannelsByUser::class)) as GetChannelsByUser)
	}
}
