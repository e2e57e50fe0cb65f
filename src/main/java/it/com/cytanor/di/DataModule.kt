/*
 * Registers the data layer's singletons with the Koin container so other code can request them by
 * type. Each bean block runs once, on first request. Each bare get() inside it is resolved by Koin
 * from the parameter's type, so constructor arguments come from the other definitions here or from
 * elsewhere in the container. Casting a result with as sets the type the bean is stored under, so
 * consumers must ask for the interface, not the concrete class.
 */
package it.com.cytanor.di

import android.content.Context
import it.com.cytanor.R
import it.com.cytanor.common.ConnectionManager
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.repository.AppDataRepository
import it.com.cytanor.data.repository.AuthDataRepository
import it.com.cytanor.data.repository.CategoryDataRepository
import it.com.cytanor.data.repository.ChannelDataRepository
import it.com.cytanor.data.repository.FaqDataRepository
import it.com.cytanor.data.repository.RewardDataRepository
import it.com.cytanor.data.repository.RulesDataRepository
import it.com.cytanor.data.repository.SessionDataRepository
import it.com.cytanor.data.repository.UserDataRepository
import it.com.cytanor.data.store.local.InMemorySession
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.firebase.FirebaseAppStore
import it.com.cytanor.data.store.remote.firebase.FirebaseAuthStore
import it.com.cytanor.data.store.remote.youtube.YoutubeChannelStore
import it.com.cytanor.domain.repository.AppRepository
import it.com.cytanor.domain.repository.AuthRepository
import it.com.cytanor.domain.repository.CategoryRepository
import it.com.cytanor.domain.repository.ChannelRepository
import it.com.cytanor.domain.repository.FaqRepository
import it.com.cytanor.domain.repository.RewardRepository
import it.com.cytanor.domain.repository.RulesRepository
import it.com.cytanor.domain.repository.UserRepository

import org.greenrobot.eventbus.EventBus
import org.koin.dsl.module.applicationContext

val dataModule = applicationContext {

    // The cast registers this instance as AppRepository, so a request for AppDataRepository itself
    // would not match it.
    bean {
        AppDataRepository(
            get(),
            get(),
            get(),
            get()
        ) as AppRepository
    }

    bean {
        AuthDataRepository(
            get(),
            get(),
            get()
        ) as AuthRepository
    }

    bean {
        CategoryDataRepository(
            get(),
            get(),
            get()
        ) as CategoryRepository
    }

    bean {
        ChannelDataRepository(
            get(),
            get(),
            get(),
            get(),
            get()
        ) as ChannelRepository
    }

    bean {
        RewardDataRepository(
            get(),
            get(),
            get()
        ) as RewardRepository
    }

    bean {
        UserDataRepository(
            get(),
            get(),
            get(),
            get()
        ) as UserRepository
    }

    bean {
        FaqDataRepository(
            get(),
            get(),
            get()
        ) as FaqRepository
    }

    bean {
        RulesDataRepository(
            get(),
            get(),
            get()
        ) as RulesRepository
    }

    // With no cast, this bean is looked up by the concrete SessionDataRepository type.
    bean {
        SessionDataRepository(
            get(),
            get(),
            get()
        )
    }

    // ConnectionManager is exposed only as ConnectionStatus, and its own get() takes whatever type
    // its constructor declares.
    bean {
        ConnectionManager(get()) as ConnectionStatus
    }

    bean {
        ServiceGenerator(get())
    }

    bean {
        FirebaseAppStore()
    }

    bean {
        FirebaseAuthStore()
    }

    // The root URL comes from string resources, so a Context must be resolvable from the container
    // when this bean is first requested.
    bean {
        YoutubeChannelStore(get<Context>().getString(R.string.youtube_root_url))
    }

    bean {
        InMemorySession()
    }

    bean {
        PreferencesHelper(get())
    }

    // Wrapping the default bus means injected code and direct EventBus.getDefault() callers post
    // to and receive from the same instance.
    bean {
        EventBus.getDefault()
    }
}
