/*
 * Declares the domain-layer Koin module. Each factory entry builds a helper around the current
 * definition context and invokes it at once, so every request for a dependency gets a newly wired
 * instance. The two named scheduler beans at the end are what those helpers look up by name, so
 * their names must match the strings used there.
 */
package it.com.cytanor.di

import io.reactivex.schedulers.Schedulers
import org.koin.dsl.module.applicationContext

val domainModule = applicationContext {

    // The trailing call matters: the lambda must return the built object, not the helper that
    // builds it.
    factory { GetAppInfoFactory(context = this)() }

    factory { GetChannelByExternalIdFactory(context = this)() }

    factory { GetChannelByIdFactory(context = this)() }

    factory { GetChannelsByUserFactory(context = this)() }

    factory { GetChannelToDiscoverFactory(context = this)() }

    factory { GetBooleanPreferenceProvider(this)() }
    factory { PutBooleanPreferenceFactory(this)() }
    factory { SubscribeToTopicFactory(this)() }
    factory { SignInWithGoogleFactory(this)() }
    factory { SignOutDefinition(this)() }
    factory { GetAllCategoriesDefinition(this)() }
    factory { AddChannelDefinition(this)() }
    factory { CheckSubscribedLastChannelsDefinition(this)() }
    factory { DomainModuleGetYoutubeChannel(this)() }
    factory { DomainModuleSkipChannel(this)() }
    factory { DomainModuleUpdateChannel(this)() }
    factory { DomainModuleCheckSubscribed(this)() }
    factory { DomainModuleGetAllFaq(this)() }
    factory { AddRewardProvider(this)() }
    factory { GetAllRulesProvider(this)() }
    factory { CheckSawHintProvider(this)() }
    factory { CheckTokenProvider(this)() }
    factory { GetCurrentUserProvider(this)() }
    factory { GetSubsFromChannelProvider(this)() }
    factory { GetUserInterestsProvider(this)() }
    factory { PersistTokenProvider(this)() }
    factory { RecoverSessionProvider(this)() }
    factory { SaveUserInterestsFactory(this)() }
    factory { UpdateLastAccessFactory(this)() }

    // The interactors look these up by name: work runs on subscribeOn, results arrive on observeOn.
    bean("subscribeOn") { Schedulers.io() }
    // Both schedulers are declared with bean, so every interactor shares one instance of each
    // instead of getting a new one.
    bean("observeOn") { AndroidMainThreadScheduler() }
}
