package it.com.cytanor.di

import it.com.cytanor.view.channel.add.register.ChannelRegisterPresenter
import it.com.cytanor.view.channel.discover.ChannelDiscoverPresenter
import it.com.cytanor.view.splash.SplashPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.module.applicationContext

/**
 * Each `bean` is one shared instance, so a presenter keeps its state across every screen that
 * requests it.
 */
val presentationModule = applicationContext {
    splashPresenterBean.invoke(this)
    channelRegisterPresenterBean.invoke(this)
    channelDiscoverPresenterBean.invoke(this)
}

private val splashPresenterBean: Context.() -> Unit = {
    bean { SplashPresenter(get(), get(), get()) }
}

private val channelRegisterPresenterBean: Context.() -> Unit = {
    bean { ChannelRegisterPresenter(get(), get()) }
}

private val channelDiscoverPresenterBean: Context.() -> Unit = {
    bean {
        // Each get() resolves by its constructor parameter's type, so all six types must be
        // declared in a loaded module.
        ChannelDiscoverPresenter(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
