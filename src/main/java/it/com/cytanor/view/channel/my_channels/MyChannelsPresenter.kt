/*
 * Loads the current user and that user's channels through use-case objects, caches both, and
 * pushes results to the attached view. Each request records itself in a single in-progress code. A
 * reattached view can then restore the matching spinner or dialog, and errors are routed by that
 * same code. Event-bus notifications about credits and channel counts reach the view only between
 * onViewAttached and onDestroyed. isUserActive works only after the user fetch has succeeded.
 */
package it.com.cytanor.view.channel.my_channels

import com.google.common.base.Predicate
import com.google.common.collect.Iterables

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.common.eventbus.ChannelNumbersChanged
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.app.GetBooleanPreference
import it.com.cytanor.domain.interactor.channel.GetChannelsByUser
import it.com.cytanor.domain.interactor.channel.UpdateChannel
import it.com.cytanor.domain.interactor.user.GetCurrentUser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class MyChannelsPresenter(
        private val getChannelsByUser: GetChannelsByUser,
        private val getCurrentUser: GetCurrentUser,
        private val updateChannel: UpdateChannel,
        private val getBooleanPreference: GetBooleanPreference,
        private val eventBus: EventBus
) : BasePresenter<MyChannelsView>() {

    /**
     * Null means the list has not loaded yet. deleteChannel removes entries in place with
     * Iterables.removeIf, so the list delivered by the use case must support removal.
     */
    private var myChannels: List<Channel>? = null
    private var currentUser: User? = null

    /**
     * Holds one action code at a time, and 0 when idle. Starting a request overwrites the code of
     * one still running, and finishing either request resets it to 0.
     */
    private var actionInProgress = 0
    private val ACTION_GET_CHANNELS_BY_USER = 1
    private val ACTION_GET_CURRENT_USER = 2
    private val ACTION_UPDATE_CHANNEL = 3

    /**
     * Throws if read before getCurrentUser has succeeded, because currentUser is dereferenced with
     * !!.
     */
    val isUserActive: Boolean
        get() {
            return !currentUser!!.isInactive
        }

    /**
     * Delivered on the main thread; the view may be null here, so the balance update is skipped
     * when nothing is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsChanged) {
        view?.loadCurrentBalance(event.credits)
    }

    /**
     * Copies the new counts onto the cached instance with the same id; an unknown id leaves the
     * list unchanged but it is still redrawn. Before a list has loaded the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChannelNumbersChanged) {
        val channel = event.channel
        // Passing null as the default makes find return null instead of throwing when no id
        // matches.
        val savedChannel = Iterables.find(myChannels ?: return, Predicate<Channel> { it!!.id == channel.id }, null)
        if (savedChannel != null) {
            savedChannel.numSubs = channel.numSubs
            savedChannel.numViews = channel.numViews
        }
        view?.loadMyChannels(myChannels!!)
    }

    /**
     * Starts the user fetch in parallel, without waiting for it, when no user is cached. The
     * channel list is requested only when forced or never loaded. For example, a second call with
     * forceRefresh false makes no request and just redraws the cache.
     */
    fun getMyChannels(forceRefresh: Boolean) {
        if (currentUser == null) {
            getCurrentUser()
        }
        if (forceRefresh || myChannels == null) {
            setActionState(ACTION_GET_CHANNELS_BY_USER, true)
            getChannelsByUser.execute(0L, object : DisposableSingleObserver<List<Channel>>() {
                override fun onSuccess(channels: List<Channel>) {
                    myChannels = channels
                    setActionState(ACTION_GET_CHANNELS_BY_USER, false)
                    showChannels()
                    getChannelsByUser.unsubscribe()
                }

                override fun onError(error: Throwable) {
                    Timber.e(error, "getMyChannels: %s", error.message)
                    checkActionError(ACTION_GET_CHANNELS_BY_USER, error)
                }
            })
        } else {
            showChannels()
        }
    }

    /**
     * Shows nothing until the user has loaded; on success, getCurrentUser pushes the balance
     * itself.
     */
    fun getCurrentBalance() {
        val user = currentUser
        if (user != null) {
            view?.loadCurrentBalance(user.credits)
        }
    }

    /**
     * Deactivates instead of deleting. It sends a new Channel carrying only the id, language,
     * category, subscription value and title with the inactive status. It removes the channel from
     * the cache by id only once the update completes.
     */
    fun deleteChannel(channel: Channel) {
        val update = Channel().apply {
            id = channel.id
            languageId = channel.languageId
            category = channel.category
            subsValue = channel.subsValue
            title = channel.title
            statusId = Channel.STATUS_INACTIVE
        }
        setActionState(ACTION_UPDATE_CHANNEL, true)
        updateChannel.execute(update, object : DisposableCompletableObserver() {
            override fun onComplete() {
                Iterables.removeIf(myChannels!!) { it!!.id == channel.id }
                setActionState(ACTION_UPDATE_CHANNEL, false)
                showChannels()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "updateChannel: %s", error.message)
                checkActionError(ACTION_UPDATE_CHANNEL, error)
            }
        })
    }

    /**
     * Shows the rules prompt while the preference is false. Once it is true, active users go to
     * discovery and inactive users get a message. Errors are only logged, so the view gets no
     * feedback.
     */
    fun checkSawRules() {
        getBooleanPreference.execute(Constants.PREF_KEY_SAW_NEW_RULES, object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(hasPreference: Boolean) {
                if (!hasPreference) {
                    view?.showSeeRulesMessage()
                } else {
                    if (isUserActive) {
                        view?.goToDiscoverChannelsScreen()
                    } else {
                        view?.showInactiveUserMessage()
                    }
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "checkSawRules: %s", error.message)
            }
        })
    }

    /**
     * Registering is guarded because attach can repeat. A request still running while detached has
     * its indicator replayed from the stored code; for example, code 1 turns refreshing back on.
     */
    override fun onViewAttached() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    /**
     * Disposes all four use cases and stops event delivery.
     */
    override fun onDestroyed() {
        getChannelsByUser.unsubscribe()
        getCurrentUser.unsubscribe()
        updateChannel.unsubscribe()
        getBooleanPreference.unsubscribe()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    /**
     * Codes 2 and 3 share the progress dialog, while code 1 drives the refresh indicator.
     */
    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0
        if (action == ACTION_GET_CHANNELS_BY_USER) {
            view?.showRefreshing(inProgress)
        } else if (action == ACTION_GET_CURRENT_USER) {
            view?.showProgressDialog(inProgress)
        } else if (action == ACTION_UPDATE_CHANNEL) {
            view?.showProgressDialog(inProgress)
        }
    }

    /**
     * Clears the indicator before choosing the reaction. A missing connection shows the offline
     * view for the list load and a no-internet notice otherwise. Other errors show per-action
     * messages, and a failed user load restarts the app.
     */
    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)
        if (e is NoInternetException) {
            if (action == ACTION_GET_CHANNELS_BY_USER) {
                view?.showOfflineView()
            } else {
                view?.showNoInternetConnection()
            }
        } else {
            if (action == ACTION_GET_CHANNELS_BY_USER) {
                view?.showLoadMyChannelsErrorMessage()
            } else if (action == ACTION_GET_CURRENT_USER) {
                view?.restartApp()
            } else if (action == ACTION_UPDATE_CHANNEL) {
                view?.showUpdateChannelErrorMessage()
            }
        }
    }

    /**
     * Requires myChannels to be set; an empty list shows the no-channels message instead.
     */
    private fun showChannels() {
        if (myChannels!!.isEmpty()) {
            view?.showNoChannelsMessage()
        } else {
            view?.loadMyChannels(myChannels!!)
        }
    }

    private fun getCurrentUser() {
        setActionState(ACTION_GET_CURRENT_USER, true)
        getCurrentUser.execute(object : DisposableSingleObserver<User>() {
            override fun onSuccess(user: User) {
                currentUser = user
                setActionState(ACTION_GET_CURRENT_USER, false)
                view?.loadCurrentBalance(currentUser!!.credits)
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getCurrentUser: %s", error.message)
                checkActionError(ACTION_GET_CURRENT_USER, error)
            }
        })
    }
}
