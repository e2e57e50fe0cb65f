/*
 * Loads a user's channels through the GetChannelsByUser interactor and passes progress, results
 * and errors to the attached SubsChannelsView. getChannelsByUser turns progress on. The single
 * observer then either stores the list, hides progress and hands the list to the view, or sends
 * the error through checkActionError. actionInProgress records the running action, so
 * onViewAttached can show progress again on a newly attached view. onDestroyed unsubscribes the
 * interactor.
 */
package it.com.cytanor.view.subs.channels

import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.channel.GetChannelsByUser

import timber.log.Timber

class SubsChannelsPresenter(private val getChannelsByUser: GetChannelsByUser) : BasePresenter<SubsChannelsView>() {

    private val ACTION_GET_CHANNELS_BY_USER = 1

    /**
     * Zero means no action is running; otherwise it holds the running action's id, for example 1
     * while channels load.
     */
    private var actionInProgress = 0
    private var channels: List<Channel> = emptyList()

    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getChannelsByUser.unsubscribe()
    }

    fun getChannelsByUser(userId: Long) {
        setActionState(ACTION_GET_CHANNELS_BY_USER, true)
        getChannelsByUser.execute(userId, object : DisposableSingleObserver<List<Channel>>() {
            override fun onSuccess(channels: List<Channel>) {
                this@SubsChannelsPresenter.channels = channels
                setActionState(ACTION_GET_CHANNELS_BY_USER, false)
                view?.loadChannels(channels)
                getChannelsByUser.unsubscribe()
            }
            override fun onError(error: Throwable) {
                Timber.e(error, "getMyChannels: %s", error.message)
                checkActionError(ACTION_GET_CHANNELS_BY_USER, error)
            }
        })
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // Finishing any action clears the state to 0, so onViewAttached then shows nothing.
        actionInProgress = if (inProgress) action else 0
        when (action) {
            ACTION_GET_CHANNELS_BY_USER -> view?.showProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        // A NoInternetException shows the connection message in place of the action's own error
        // message.
        when (e) {
            is NoInternetException -> view?.showNoInternetConnection()
            else -> when (action) {
                ACTION_GET_CHANNELS_BY_USER -> view?.showLoadChannelsErrorMessage()
            }
        }
    }
}
