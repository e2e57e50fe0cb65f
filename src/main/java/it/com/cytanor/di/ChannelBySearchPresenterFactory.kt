package it.com.cytanor.di

import it.com.cytanor.domain.interactor.channel.GetChannelByExternalId
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.view.channel.by_search.ChannelBySearchPresenter
import org.koin.dsl.context.Context

internal class ChannelBySearchPresenterFactory(private val context: Context) : () -> ChannelBySearchPresenter {
	override fun invoke(): ChannelBySearchPresenter {
		val koinContext = context.koinContext
		val foundClass = GetCurrentUser::class
		val koinContext1 = context.koinContext
		val foundClass1 = GetChannelByExternalId::class
		// GetCurrentUser is resolved before GetChannelByExternalId, matching the constructor
		// order. If the first lookup fails, the second never runs, and a wrong type fails the
		// cast.
		return ChannelBySearchPresenter(koinContext.resolveInstance(foundClass, GetCurrentUserSearch(koinContext, foundClass)) as GetCurrentUser, koinContext1.resolveInstance(foundClass1, GetChannelByExternalIdSearch(koinContext1, foundClass1)) as GetChannelByExternalId)
	}
}
