/*
 * Loads the signed-in user, then a channel by an external id with the stored social credential,
 * and hands the result to the attached view. A successful getCurrentUser goes straight on to
 * getChannel, so setChannelId and setSocialCredential must be called before then, because
 * getChannel dereferences both with !!. actionInProgress records the running action so
 * onViewAttached can show its indicator again after the view reattaches. Every failure goes
 * through checkActionError, which hides the action's indicator and picks a message from the action
 * and the exception type.
 */
package it.com.cytanor.view.channel.by_search

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.channel.GetChannelByExternalId
import it.com.cytanor.domain.interactor.user.GetCurrentUser

import retrofit2.HttpException

import timber.log.Timber

class ChannelBySearchPresenter(private val getCurrentUser: GetCurrentUser,
                               private val getChannelByExternalId: GetChannelByExternalId
) : BasePresenter<ChannelBySearchView>() {

    private var channelId: String? = null
    private var socialCredential: SocialCredential<Any>? = null
    var loggedInUser: User? = null
        private set
    /**
     * Set only after a public channel loads, so later getChannel calls show it again without a new
     * request or wait message.
     */
    var channelToSubscribe: Channel? = null
        private set
    /**
     * 0 means idle, otherwise one of the action codes below; only one action is tracked, so
     * starting another overwrites it.
     */
    private var actionInProgress: Int = 0
    private val ACTION_GET_CURRENT_USER = 1
    private val ACTION_GET_CHANNEL = 2
    private val ACTION_SUBSCRIBE_CHANNEL = 3

    fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    fun setSocialCredential(socialCredential: SocialCredential<Any>) {
        this.socialCredential = socialCredential
    }

    fun getCurrentUser() {
        setActionState(ACTION_GET_CURRENT_USER, true)
        getCurrentUser.execute(object : DisposableSingleObserver<User>() {
            override fun onSuccess(user: User) {
                loggedInUser = user
                setActionState(ACTION_GET_CURRENT_USER, false)
                // Chaining here means the channel request starts only after the user has loaded.
                getChannel()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getCurrentUser: %s", error.message)
                checkActionError(ACTION_GET_CURRENT_USER, error)
            }
        })
    }

    fun getChannel() {
        if (channelToSubscribe != null) {
            view?.loadChannel(channelToSubscribe!!)
            return
        }

        setActionState(ACTION_GET_CHANNEL, true)
        // Throws if setChannelId or setSocialCredential was not called first.
        getChannelByExternalId.execute(channelId!!, socialCredential!!, object : DisposableSingleObserver<Channel>() {
            override fun onSuccess(channel: Channel) {
                setActionState(ACTION_GET_CHANNEL, false)

                // A null channel, one without a YouTube channel, or a non-public one is reported
                // as a load failure, and only a shown channel is kept for reuse.
                if (channel != null && channel.youtubeChannel != null && channel.youtubeChannel!!.isPublic) {
                    channelToSubscribe = channel
                    view?.loadChannel(channel)
                } else {
                    checkActionError(ACTION_GET_CHANNEL, Exception())
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getChannel: %s", error.message)
                checkActionError(ACTION_GET_CHANNEL, error)
            }
        })
    }

    override fun onViewAttached() {
        // Example: if getChannel was running when the view detached, actionInProgress is 2, so
        // reattaching calls showWaitMessage(true) again.
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        // Unsubscribing both interactors stops their callbacks from reaching this presenter after
        // it is destroyed.
        getCurrentUser.unsubscribe()
        getChannelByExternalId.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // Hiding any action resets the state to 0, whichever action was recorded.
        actionInProgress = if (inProgress) action else 0

        when {
            action == ACTION_GET_CURRENT_USER -> view?.showProgressDialog(inProgress)
            action == ACTION_GET_CHANNEL -> view?.showWaitMessage(inProgress)
            action == ACTION_SUBSCRIBE_CHANNEL -> view?.showSubscribeProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        // A missing connection takes precedence over the action-specific messages; other
        // ACTION_GET_CURRENT_USER errors only hide the progress dialog.
        if (e is NoInternetException) {
            view?.showNoInternetConnection()
        } else if (action == ACTION_GET_CHANNEL) {
            if (e is HttpException && e.code() == 404) {
                view?.showLoadChannelErrorMessage()
            } else if (e is UserRecoverableAuthIOException) {
                // The exception is handed to the view so it can ask the user to grant access and
                // then retry.
                view?.requestAuthPermission(e)
            } else {
                view?.showLoadChannelErrorMessage()
            }

        } else if (action == ACTION_SUBSCRIBE_CHANNEL) {
            if (e is UserRecoverableAuthIOException) {
                view?.requestAuthPermission(e)
            } else {
                view?.showSubscribeErrorMessage()
            }
        }
    }
}
