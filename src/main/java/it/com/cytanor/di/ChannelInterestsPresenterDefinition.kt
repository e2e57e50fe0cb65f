/*
 * Registers ChannelInterestsPresenter with a Koin context by adding a bean definition whose
 * creation function is ChannelInterestsPresenterFactory.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.discover.interests.ChannelInterestsPresenter

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

/**
 * Registers a singleton definition for [ChannelInterestsPresenter].
 */
internal object ChannelInterestsPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The factory keeps this context, so the presenter's interactors are later resolved from
        // it.
        context.definitions += BeanDefinition("", ChannelInterestsPresenter::class, true, definition = ChannelInterestsPresenterFactory(context))
    }
}
