package it.com.cytanor.di

import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.channel.GetChannelById
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.view.channel.edit.ChannelEditPresenter
import org.koin.dsl.context.Context

internal class ChannelEditPresenterFactory(private val context: Context) : () -> ChannelEditPresenter {
	override fun invoke(): ChannelEditPresenter {
		val koinContext = context.koinContext
		val foundClass = GetAllCategories::class
		val koinContext1 = context.koinContext
		val foundClass1 = GetChannelById::class
		val koinContext2 = context.koinContext
		val foundClass2 = UpdateChannel::class
		// Arguments follow the constructor order: categories, channel by id, then update. Kotlin
		// resolves them left to right, so a failing lookup stops the later ones. Each cast throws
		// on a type mismatch.
		return ChannelEditPresenter(koinContext.resolveInstance(foundClass, GetAllCategoriesSearch(koinContext, foundClass)) as GetAllCategories, koinContext1.resolveInstance(foundClass1, GetChannelByIdSearch(koinContext1, foundClass1)) as GetChannelById, koinContext2.resolveInstance(foundClass2, UpdateChannelSearch(koinContext2, foundClass2)) as UpdateChannel)
	}
}
