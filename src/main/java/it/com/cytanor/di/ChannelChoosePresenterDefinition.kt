/*
 * Registers ChannelChoosePresenter in a Koin context by adding a bean definition that builds
 * instances through a ChannelChoosePresenterFactory bound to that context.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.add.choose.ChannelChoosePresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object ChannelChoosePresenterDefinition : (Context) -> Unit {
	override fun invoke(context: Context) {
		context.definitions.add(BeanDefinition("", ChannelChoosePresenter::class, true, definition = ChannelChoosePresenterFactory(context)))
	}
}
