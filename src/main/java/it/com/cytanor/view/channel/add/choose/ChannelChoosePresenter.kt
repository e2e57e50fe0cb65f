/*
 * Runs the channel lookup through GetYoutubeChannel and turns its result or error into
 * ChannelChooseView calls. actionInProgress records which action is running, or 0 for none, so
 * that a view reattached mid-request gets its progress indicator back in onViewAttached. Every
 * outcome first clears that state, hiding the progress, and then picks a view call. onDestroyed
 * unsubscribes the interactor, which ends any pending lookup.
 */
package it.com.cytanor.view.channel.add.choose

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.exception.QuotaExceededException
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.domain.interactor.channel.GetYoutubeChannel

import timber.log.Timber

class ChannelChoosePresenter(private val getYoutubeChannel: GetYoutubeChannel)
    : BasePresenter<ChannelChooseView>() {

    private var channel: YoutubeChannel? = null

    private val ACTION_GET_CHANNEL_BY_URL = 1
    /**
     * Holds an action constant while it runs and 0 when idle. The check in onViewAttached relies
     * on action constants being greater than 0.
     */
    private var actionInProgress = 0

    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getYoutubeChannel.unsubscribe()
    }

    fun getChannelByUrl(socialCredential: SocialCredential<Any>, channelUrl: String) {
        setActionState(ACTION_GET_CHANNEL_BY_URL, true)
        getYoutubeChannel.execute(socialCredential, channelUrl, object : DisposableSingleObserver<YoutubeChannel>() {
            override fun onSuccess(youtubeChannel: YoutubeChannel) {
                channel = youtubeChannel
                setActionState(ACTION_GET_CHANNEL_BY_URL, false)
                // An empty id counts as no match. A channel with id "" shows the not-found toast
                // instead of moving on.
                if (youtubeChannel.id != "") {
                    view?.goToNextScreen(youtubeChannel)
                } else {
                    view?.showChannelNotFoundMessage()
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getChannelByUrl: %s", error.message)
                checkActionError(ACTION_GET_CHANNEL_BY_URL, error)
            }

        })
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // For example, setActionState(1, true) stores 1, and setActionState(1, false) stores 0,
        // then the when hides the progress.
        actionInProgress = if (inProgress) action else 0
        when (action) {
            ACTION_GET_CHANNEL_BY_URL -> view?.showAnotherChannelProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        when {
            // Checked before the action-specific branches, so a missing connection wins for any
            // action.
            e is NoInternetException -> view?.showNoInternetConnection()
            action == ACTION_GET_CHANNEL_BY_URL -> {
                when {
                    e is UserRecoverableAuthIOException -> {
                        // The fragment launches the consent intent and, on approval, calls
                        // getChannelByUrl again.
                        view?.requestAuthPermission(e)
                    }
                    e is QuotaExceededException -> {
                        view?.showQuotaErrorMessage()
                    }
                    else -> {
                        view?.showSearchChannelErrorMessage()
                    }
                }
            }
        }
    }
}
