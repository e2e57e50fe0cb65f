/*
 * Registers each domain interactor, plus the two schedulers they share, into a Koin context. Each
 * interactor bean is built from the scheduler named subscribeOn, the one named observeOn, and one
 * or more dependencies looked up by type, which this object does not declare itself. Nothing is
 * created at registration. The first request for an interactor runs its lambda, which then
 * resolves the schedulers and its other dependencies.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.com.cytanor.domain.interactor.app.GetAppInfo
import it.com.cytanor.domain.interactor.app.GetBooleanPreference
import it.com.cytanor.domain.interactor.app.PutBooleanPreference
import it.com.cytanor.domain.interactor.app.SubscribeToTopic
import it.com.cytanor.domain.interactor.authentication.SignInWithGoogle
import it.com.cytanor.domain.interactor.authentication.SignOut
import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.channel.AddChannel
import it.com.cytanor.domain.interactor.channel.CheckSubscribed
import it.com.cytanor.domain.interactor.channel.CheckSubscribedLastChannels
import it.com.cytanor.domain.interactor.channel.GetChannelByExternalId
import it.com.cytanor.domain.interactor.channel.GetChannelById
import it.com.cytanor.domain.interactor.channel.GetChannelToDiscover
import it.com.cytanor.domain.interactor.channel.GetChannelsByUser
import it.com.cytanor.domain.interactor.channel.GetYoutubeChannel
import it.com.cytanor.domain.interactor.channel.SkipChannel
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.domain.interactor.faq.GetAllFaq
import it.com.cytanor.domain.interactor.reward.AddReward
import it.com.cytanor.domain.interactor.rules.GetAllRules
import it.com.cytanor.domain.interactor.user.CheckSawHint
import it.com.cytanor.domain.interactor.user.CheckToken
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.domain.interactor.user.GetSubsFromChannel
import it.com.cytanor.domain.interactor.user.GetUserInterests
import it.com.cytanor.domain.interactor.user.PersistToken
import it.com.cytanor.domain.interactor.user.RecoverSession
import it.com.cytanor.domain.interactor.user.SaveUserInterests
import it.com.cytanor.domain.interactor.user.UpdateLastAccess

import org.koin.dsl.context.Context

/**
 * Because the object is a function of Context, it can be passed wherever a function of Context is
 * expected, and calling it just runs invoke against that context.
 */
internal object DomainModuleDefinitions : (Context) -> Unit {

    /**
     * Every interactor takes the two schedulers by name, then its dependencies by type; each lambda
     * runs only when its bean is first resolved, so the scheduler beans at the bottom are found
     * even though they are declared last.
     */
    override fun invoke(context: Context) {

        // Argument order matters: the first slot is where work runs and the second is where
        // results arrive, so swapping them would do the work on the main thread.
        context.bean { GetAppInfo(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        // Each untyped context.get() takes its type from the constructor parameter it fills, so
        // changing that parameter's type changes which bean is looked up.
        context.bean { GetBooleanPreference(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { PutBooleanPreference(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { SubscribeToTopic(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        // This is the only interactor here with two by-type dependencies. Each is inferred from
        // its own parameter, and a missing bean for either surfaces only when SignInWithGoogle is
        // first resolved, not when this function runs.
        context.bean { SignInWithGoogle(context.get("subscribeOn"), context.get("observeOn"),
                context.get(), context.get()) }

        context.bean { SignOut(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetAllCategories(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { AddChannel(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { CheckSubscribedLastChannels(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetChannelByExternalId(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetChannelById(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetChannelsByUser(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetChannelToDiscover(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetYoutubeChannel(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { SkipChannel(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { UpdateChannel(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { CheckSubscribed(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetAllFaq(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { AddReward(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetAllRules(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { CheckSawHint(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { CheckToken(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetCurrentUser(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetSubsFromChannel(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { GetUserInterests(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { PersistToken(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { RecoverSession(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        context.bean { SaveUserInterests(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        // Since these are registered with bean rather than as factories, each interactor is
        // created once and then shared by every caller of the context, so any state it keeps is
        // shared too.
        context.bean { UpdateLastAccess(context.get("subscribeOn"), context.get("observeOn"),
                context.get()) }

        // Named schedulers used by the interactors
        context.bean("subscribeOn") {
            // Schedulers.io() is backed by a thread pool that grows with demand and reuses idle
            // threads, which suits blocking network or disk work. The cast only fixes the bean's
            // declared type as Scheduler.
            Schedulers.io() as Scheduler
        }

        // Both scheduler beans have type Scheduler, so a lookup by type alone could not choose
        // between them. These name strings must match exactly the ones used in the interactor
        // lambdas above, or resolution fails.
        context.bean("observeOn") {
            // Results delivered on this scheduler run on Android's main looper, so subscribers can
            // touch views directly.
            AndroidSchedulers.mainThread() as Scheduler
        }

    }
}
