/*
 * Registers ChannelEditPresenter in a Koin context by adding a bean definition that builds
 * instances through a ChannelEditPresenterFactory bound to that context.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.edit.ChannelEditPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object ChannelEditPresenterDefinition : (Context) -> Unit {
	override fun invoke(context: Context) {
		context.definitions.add(BeanDefinition("", ChannelEditPresenter::class, true, definition = ChannelEditPresenterFactory(context)))
	}
}
