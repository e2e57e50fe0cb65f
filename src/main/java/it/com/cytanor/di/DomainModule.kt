package it.com.cytanor.di

import org.koin.dsl.module.applicationContext

val domainModule = applicationContext {

    // Every lookup builds a new interactor; the trailing () invokes the factory immediately.
    factory { GetAppInfoFactory(context = this)() }

    factory { GetChannelByExternalIdFactory(context = this)() }

    factory { GetChannelByIdFactory(context = this)() }

    factory { GetChannelsByUserFactory(context = this)() }

    factory { GetChannelToDiscoverFactory(context = this)() }

}
