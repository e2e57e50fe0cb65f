/*
 * Registers MyChannelsPresenter in a Koin context by adding a bean definition whose factory
 * resolves four use cases and an EventBus, then passes them to the presenter's constructor in that
 * order. Resolution is deferred until the factory runs, so these dependencies need only be defined
 * by the time the presenter is requested, not when this object is invoked.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.app.GetBooleanPreference
import it.com.cytanor.domain.interactor.channel.GetChannelsByUser
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.view.channel.my_channels.MyChannelsPresenter
import org.greenrobot.eventbus.EventBus
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object MyChannelsPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Each argument is cast to its expected type, so a resolved instance of another type fails
        // with a ClassCastException when the presenter is built.
        val function: () -> MyChannelsPresenter = {
            MyChannelsPresenter(
                    context.koinContext.resolveInstance(GetChannelsByUser::class, {
                        context.koinContext.beanRegistry.searchAll(GetChannelsByUser::class)
                    }) as GetChannelsByUser,
                    context.koinContext.resolveInstance(GetCurrentUser::class, {
                        context.koinContext.beanRegistry.searchAll(GetCurrentUser::class)
                    }) as GetCurrentUser,
                    context.koinContext.resolveInstance(UpdateChannel::class, {
                        context.koinContext.beanRegistry.searchAll(UpdateChannel::class)
                    }) as UpdateChannel,
                    context.koinContext.resolveInstance(GetBooleanPreference::class, {
                        context.koinContext.beanRegistry.searchAll(GetBooleanPreference::class)
                    }) as GetBooleanPreference,
                    context.koinContext.resolveInstance(EventBus::class, {
                        context.koinContext.beanRegistry.searchAll(EventBus::class)
                    }) as EventBus
            )
        }
        // Appending here is the only step that exposes the factory; the entry is keyed by
        // MyChannelsPresenter::class.
        context.definitions.add(BeanDefinition("", MyChannelsPresenter::class, true, definition = function))
    }
}
