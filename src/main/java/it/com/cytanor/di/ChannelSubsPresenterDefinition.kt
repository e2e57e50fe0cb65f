/*
 * Registers ChannelSubsPresenter in a Koin context by adding a bean definition that builds
 * instances through a ChannelSubsPresenterProvider bound to that context.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.subs.ChannelSubsPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object ChannelSubsPresenterDefinition : (Context) -> Unit {
	override fun invoke(context: Context) {
		context.definitions.add(BeanDefinition("", ChannelSubsPresenter::class, true, definition = ChannelSubsPresenterProvider(context)))
	}
}
