/*
 * Registers ChannelBySearchPresenter in a Koin context by adding a bean definition whose instances
 * are built by a ChannelBySearchPresenterFactory bound to that same context.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.by_search.ChannelBySearchPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object ChannelBySearchPresenterDefinition : (Context) -> Unit {
	override fun invoke(context: Context) {
		context.definitions.add(BeanDefinition("", ChannelBySearchPresenter::class, true, definition = ChannelBySearchPresenterFactory(context)))
	}
}
