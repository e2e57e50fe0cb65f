/*
 * Builds a ChannelEditPresenter by resolving three interactors from the Koin context, which it
 * reads from the wrapped DSL context each time it is invoked.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.channel.GetChannelById
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.view.channel.edit.ChannelEditPresenter
import org.koin.dsl.context.Context

internal class ChannelEditPresenterFactory(private val context: Context) : () -> ChannelEditPresenter {
	override fun invoke(): ChannelEditPresenter {
		val koinContext = context.koinContext
		// The dependencies are resolved in constructor order: GetAllCategories, GetChannelById,
		// UpdateChannel. Each is found by class through its own search object, then cast; a
		// mismatched bean throws ClassCastException.
		return ChannelEditPresenter(koinContext.resolveInstance(GetAllCategories::class, GetAllCategoriesSearch(koinContext, GetAllCategories::class)) as GetAllCategories, koinContext.resolveInstance(GetChannelById::class, GetChannelByIdSearch(koinContext, GetChannelById::class)) as GetChannelById, koinContext.resolveInstance(UpdateChannel::class, UpdateChannelSearch(koinContext, UpdateChannel::class)) as UpdateChannel)
	}
}
