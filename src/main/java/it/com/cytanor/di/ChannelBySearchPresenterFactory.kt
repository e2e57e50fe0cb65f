/*
 * Builds a ChannelBySearchPresenter, reading the Koin context each time it is invoked and
 * resolving the presenter's interactors from it.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.channel.GetChannelByExternalId
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.view.channel.by_search.ChannelBySearchPresenter
import org.koin.dsl.context.Context

internal class ChannelBySearchPresenterFactory(private val context: Context) : () -> ChannelBySearchPresenter {
	override fun invoke(): ChannelBySearchPresenter {
		val koinContext = context.koinContext
		// GetCurrentUser is resolved before GetChannelByExternalId, each found by class through
		// its search object and then cast. A registered bean of another type fails here with
		// ClassCastException.
		return ChannelBySearchPresenter(koinContext.resolveInstance(GetCurrentUser::class, GetCurrentUserSearch(koinContext, GetCurrentUser::class)) as GetCurrentUser, koinContext.resolveInstance(GetChannelByExternalId::class, GetChannelByExternalIdSearch(koinContext, GetChannelByExternalId::class)) as GetChannelByExternalId)
	}
}
