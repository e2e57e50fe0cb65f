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
 * Written as a function of Context so the same object can be passed wherever a module body is
 * expected.
 */
internal object DomainModuleDefinitions : (Context) -> Unit {

    /**
     * Every interactor takes its dependency by type, then the two schedulers by name; each lambda
     * runs only when its bean is first resolved, so the scheduler beans at the bottom are found
     * even though they are declared last.
     */
    override fun invoke(context: Context) {

        // Argument order matters: the second slot is where work runs and the third is where
        // results arrive, so swapping them would do the work on the main thread.
        context.bean { GetAppInfo(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetBooleanPreference(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { PutBooleanPreference(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { SubscribeToTopic(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { SignInWithGoogle(context.get("subscribeOn"), context.get("observeOn"),
                context.get(), context.get()) }

        context.bean { SignOut(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetAllCategories(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { AddChannel(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { CheckSubscribedLastChannels(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetChannelByExternalId(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetChannelById(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetChannelsByUser(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetChannelToDiscover(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetYoutubeChannel(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { SkipChannel(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { UpdateChannel(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { CheckSubscribed(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetAllFaq(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { AddReward(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetAllRules(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { CheckSawHint(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { CheckToken(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetCurrentUser(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetSubsFromChannel(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { GetUserInterests(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { PersistToken(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { RecoverSession(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { SaveUserInterests(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        context.bean { UpdateLastAccess(context.get(), context.get("subscribeOn"),
                context.get("observeOn")) }

        // Named schedulers used by the interactors
        context.bean("subscribeOn") {
            // Both schedulers share the type Scheduler, so they can only be told apart by name;
            // renaming this or the one below without changing every get("subscribeOn") or
            // get("observeOn") above makes those lookups fail when an interactor is first
            // resolved.
            Schedulers.io() as Scheduler
        }

        context.bean("observeOn") {
            // Results are delivered on the Android main thread, so subscribers may touch views
            // directly but must not block.
            AndroidSchedulers.mainThread() as Scheduler
        }

    }
}
