/*
 * Drives a channel discovery screen: it loads the signed-in user, then fetches channels one at a
 * time for the view to show, and skips those it cannot show. Each use case runs asynchronously
 * with an observer, and results and errors go back to the view only while a view is attached.
 * setActionState records which action is running and toggles the matching progress indicator, and
 * checkActionError maps each failure to a message for that action. Skips are counted to decide
 * when to show an interstitial or a rewarded video instead of fetching the next channel.
 * setSocialCredential must be called before any channel fetch or unsubscription check.
 */
package it.com.cytanor.view.channel.discover

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.exception.QuotaExceededException
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.Reward
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.channel.CheckSubscribedLastChannels
import it.com.cytanor.domain.interactor.channel.GetChannelToDiscover
import it.com.cytanor.domain.interactor.channel.SkipChannel
import it.com.cytanor.domain.interactor.reward.AddReward
import it.com.cytanor.domain.interactor.user.GetCurrentUser

import java.util.Random

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

import timber.log.Timber

class ChannelDiscoverPresenter(
        private val getCurrentUser: GetCurrentUser,
        private val checkSubscribedLastChannels: CheckSubscribedLastChannels,
        private val getChannelToDiscover: GetChannelToDiscover,
        private val skipChannel: SkipChannel,
        private val addReward: AddReward,
        private val eventBus: EventBus) : BasePresenter<ChannelDiscoverView>() {

    /**
     * The channel currently offered to the user. It is reused by getNextChannel(false) and is the
     * target of skipChannel.
     */
    var channelToSubscribe: Channel? = null
        private set

    var loggedInUser: User? = null
        private set

    /**
     * It stays null until setSocialCredential is called, and checkUnsubscriptions and
     * getNextChannel dereference it with !!, so they throw if it is unset.
     */
    private var socialCredential: SocialCredential<Any>? = null

    /**
     * Action codes passed to setActionState and checkActionError; actionInProgress uses 0 for no
     * action.
     */
    private val ACTION_GET_CURRENT_USER = 1
    private val ACTION_GET_CHANNEL_TO_LIKE = 2
    private val ACTION_SKIP_CHANNEL = 3
    private val ACTION_SUBSCRIBE_CHANNEL = 4
    private val ACTION_ADD_REWARD = 5

    private val INTERSTITIAL_EXHIBITION_COUNT = 3

    /**
     * Holds only the most recently started action, so a newly attached view can restore its
     * progress indicator.
     */
    private var actionInProgress: Int = 0

    /**
     * Skips left before the next ad, and ad displays left before the next rewarded video (see
     * checkShowInterstitial).
     */
    private var countToShowAd = getRandomCountToShowAd()
    private var countInterstitial = INTERSTITIAL_EXHIBITION_COUNT

    // Number of skipped channels before the next interstitial: 4 or 5
    private fun getRandomCountToShowAd(): Int {
        return Random().nextInt(2) + 4
    }

    fun setSocialCredential(socialCredential: SocialCredential<Any>) {
        this.socialCredential = socialCredential
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsChanged) {
        // Runs on the main thread, and only while the presenter is registered on the bus, that is
        // after onViewAttached and before onDestroyed.
        view?.loadCurrentBalance(event.credits)
    }

    fun getCurrentUser() {
        setActionState(ACTION_GET_CURRENT_USER, true)

        getCurrentUser.execute(object : DisposableSingleObserver<User>() {

            override fun onSuccess(user: User) {
                loggedInUser = user
                setActionState(ACTION_GET_CURRENT_USER, false)
                view?.loadCurrentBalance(loggedInUser!!.credits)
                // A user with null or empty interests is sent to the forced interests dialog, and
                // no channel is fetched until a later getNextChannel call.
                if (loggedInUser!!.interests == null || loggedInUser!!.interests!!.isEmpty()) {
                    view?.openInterestsDialog(true)
                } else {
                    getNextChannel(true)
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getCurrentUser: %s", error.message)
                checkActionError(ACTION_GET_CURRENT_USER, error)
            }
        })
    }

    fun checkUnsubscriptions() {
        checkSubscribedLastChannels.execute(socialCredential!!, object : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.i("checkUnsubscriptions success!")
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "checkUnsubscriptions: %s", error.message)
            }
        })
    }

    fun getNextChannel(forceNewChannel: Boolean) {
        // if there is already a channel bypass next channel process
        if (!forceNewChannel && channelToSubscribe != null) {
            view?.loadChannel(channelToSubscribe!!)
            return
        }

        setActionState(ACTION_GET_CHANNEL_TO_LIKE, true)

        getChannelToDiscover.execute(socialCredential!!, object : DisposableSingleObserver<Channel>() {

            override fun onSuccess(channel: Channel) {
                setActionState(ACTION_GET_CHANNEL_TO_LIKE, false)
                channelToSubscribe = channel

                if (channelToSubscribe != null) {

                    // A channel with no public YouTube channel is never shown; skipping it goes
                    // through checkShowInterstitial, which normally fetches the next channel, so a
                    // run of such channels loops fetch, skip, fetch.
                    if (channelToSubscribe!!.youtubeChannel != null && channelToSubscribe!!.youtubeChannel!!.isPublic) {
                        view?.loadChannel(channel)
                    } else {
                        skipChannel()
                    }

                } else {
                    getNextChannel(true)
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getNextChannel: %s", error.message)
                checkActionError(ACTION_GET_CHANNEL_TO_LIKE, error)
            }
        })
    }

    fun skipChannel() {
        setActionState(ACTION_SKIP_CHANNEL, true)

        // With no current channel there is nothing to skip, so a generic exception is reported and
        // the view shows the skip error message.
        if (channelToSubscribe == null) {
            checkActionError(ACTION_SKIP_CHANNEL, Exception())
            return
        }

        skipChannel.execute(channelToSubscribe!!.id, object : DisposableCompletableObserver() {

            override fun onComplete() {
                setActionState(ACTION_SKIP_CHANNEL, false)
                // Only successful skips count toward the next ad.
                checkShowInterstitial()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "skipChannel: %s", error.message)
                checkActionError(ACTION_SKIP_CHANNEL, error)
            }
        })
    }

    fun addVideoWatchedReward() {
        setActionState(ACTION_ADD_REWARD, true)

        val reward = Reward(Reward.TYPE_REWARDED_VIDEO)

        addReward.execute(reward, object : DisposableCompletableObserver() {

            override fun onComplete() {
                Timber.i("addVideoWatchedReward success")
                setActionState(ACTION_ADD_REWARD, false)
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "addVideoWatchedReward: %s", error.message)
                checkActionError(ACTION_ADD_REWARD, error)
            }
        })
    }

    override fun onViewAttached() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        // Restores the progress indicator for an action that was started while no view was
        // attached or under a previous view.
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        // Disposes every use case's pending observer, so no callback reaches the view after
        // destruction.
        getCurrentUser.unsubscribe()
        checkSubscribedLastChannels.unsubscribe()
        getChannelToDiscover.unsubscribe()
        skipChannel.unsubscribe()
        addReward.unsubscribe()

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // Finishing any action resets the state to 0, even if a different action was started
        // later.
        actionInProgress = if (inProgress) action else 0

        // Startup loading and reward actions use the full wait message, while skip and subscribe
        // actions use the smaller skip-or-subscribe progress indicator.
        if (action == ACTION_GET_CURRENT_USER || action == ACTION_GET_CHANNEL_TO_LIKE || action == ACTION_ADD_REWARD) {
            view?.showWaitMessage(inProgress)
        } else if (action == ACTION_SKIP_CHANNEL || action == ACTION_SUBSCRIBE_CHANNEL) {
            view?.showSkipOrSubscribeProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        // A missing connection takes precedence over every per-action message.
        if (e is NoInternetException) {
            view?.showNoInternetConnection()
        } else if (action == ACTION_GET_CHANNEL_TO_LIKE) {

            // For channel fetches, a 404 response means no more channels to discover, and an auth
            // error asks the view to request permission with that exception.
            if (e is HttpException && e.code() == 404) {
                view?.showNoMoreChannelsToDiscover()
            } else if (e is UserRecoverableAuthIOException) {
                view?.requestAuthPermission(e)
            } else if (e is QuotaExceededException) {
                view?.showQuotaErrorMessage()
            } else {
                view?.showLoadChannelErrorMessage()
            }

        } else if (action == ACTION_SKIP_CHANNEL) {
            view?.showSkipErrorMessage()
        } else if (action == ACTION_SUBSCRIBE_CHANNEL) {

            if (e is UserRecoverableAuthIOException) {
                view?.requestAuthPermission(e)
            } else if (e is QuotaExceededException) {
                view?.showQuotaErrorMessage()
            } else {
                view?.showSubscribeErrorMessage()
            }

        } else if (action == ACTION_ADD_REWARD) {
            view?.showAddVideoRewardErrorMessage()
        }
    }

    private fun checkShowInterstitial() {
        // Example: countToShowAd starts at 4 or 5. When it reaches 0, countInterstitial goes from
        // 3 to 2 and an interstitial is shown, and the next time from 2 to 1 with another
        // interstitial. The third time it reaches 0, a rewarded video is shown and the count
        // resets to 3, giving two interstitials and then one rewarded video.
        countToShowAd--

        if (countToShowAd == 0) {
            if (--countInterstitial == 0) {
                countInterstitial = INTERSTITIAL_EXHIBITION_COUNT
                view?.showRewardedVideo()
            } else {
                view?.showInterstitialBanner()
            }
            countToShowAd = getRandomCountToShowAd()
            // After an interstitial or a rewarded video, the next channel is not fetched here.
            return
        }

        // No ad is due this time, so discovery continues with a freshly fetched channel.
        getNextChannel(true)
    }
}
