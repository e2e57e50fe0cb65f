/*
 * Registers SubsChannelsPresenter in a Koin context by adding a bean definition that builds
 * instances through a SubsChannelsPresenterFactory bound to that context.
 */
package it.com.cytanor.di

import it.com.cytanor.view.subs.channels.SubsChannelsPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object SubsChannelsPresenterDefinition : (Context) -> Unit {
	override fun invoke(context: Context) {
		context.definitions.add(BeanDefinition("", SubsChannelsPresenter::class, true, definition = SubsChannelsPresenterFactory(context)))
	}
}
