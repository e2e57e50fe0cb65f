/*
 * Loads a channel's subscribers page by page through GetSubsFromChannel and pushes the list,
 * progress and errors to the attached ChannelSubsView. A full load resets to page 1 and replaces
 * the cached list. A next-page load appends to that list. A plain request with a cached list just
 * redelivers it without a request. A running full load is remembered in actionInProgress so a
 * reattached view gets its refresh indicator back, and each successful load counts down toward an
 * interstitial.
 */
package it.com.cytanor.view.channel.subs

import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.user.GetSubsFromChannel
import timber.log.Timber
import java.util.Random

class ChannelSubsPresenter(private val getSubsFromChannel: GetSubsFromChannel) : BasePresenter<ChannelSubsView>() {

    private var channelId: Long = 0
    /**
     * Null until the first successful full load; next-page results are appended to it, so it
     * doubles as the cache.
     */
    private var subscribers: MutableList<User>? = null
    /**
     * Successful loads left before the next interstitial; see checkShowAd.
     */
    private var countToShowAd: Int = 0

    /**
     * Id of the action whose refresh indicator is showing, or 0 when none; only full loads set it.
     */
    private var actionInProgress: Int = 0

    private var currentPage = 1

    private val ACTION_GET_SUBS_FROM_CHANNEL = 1

    init {
        randomCountToShowAd()
    }

    fun setChannelId(channelId: Long) {
        this.channelId = channelId
    }

    fun getSubsFromChannel(forceRefresh: Boolean, nextPage: Boolean) {
        if (nextPage) {
            currentPage++
            view?.showLoadingMore(true)
        } else if (forceRefresh || subscribers == null) {
            currentPage = 1
            setActionState(ACTION_GET_SUBS_FROM_CHANNEL, true)
        } else {
            view?.loadSubs(subscribers!!)
            return
        }

        getSubsFromChannel.execute(channelId, currentPage, object : DisposableSingleObserver<List<User>>() {
            override fun onSuccess(subs: List<User>) {
                if (nextPage) {
                    view?.showLoadingMore(false)
                    subscribers!!.addAll(subs)
                } else {
                    subscribers = subs.toMutableList()
                }

                // Clears the refresh indicator after both full and next-page loads.
                setActionState(ACTION_GET_SUBS_FROM_CHANNEL, false)
                view?.loadSubs(subscribers!!)

                checkShowAd()
            }

            override fun onError(error: Throwable) {

                Timber.e(error, "getSubsFromChannel: %s", error.message)

                // A failed next page takes its loading row away and is asked for again next time.
                if (nextPage) {
                    view?.showLoadingMore(false)
                    currentPage--
                }
                checkActionError(ACTION_GET_SUBS_FROM_CHANNEL, error)
            }
        })
    }

    /**
     * Restores the refresh indicator for a full load that was still running while the view was
     * detached.
     */
    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getSubsFromChannel.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0

        when (action) {
            ACTION_GET_SUBS_FROM_CHANNEL -> view?.showRefreshing(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        if (e is NoInternetException) {
            view?.showNoInternetConnection()
        } else {
            when (action) {
                ACTION_GET_SUBS_FROM_CHANNEL -> view?.showLoadSubsErrorMessage()
            }
        }
    }

    private fun randomCountToShowAd() {
        // Change the value from here, if you want to regulate how often ads are shown
        countToShowAd = Random().nextInt(2) + 5
    }

    /**
     * Starting at 5, calls see 5, 4, 3, 2 and 1 and decrement; the sixth sees 0, shows the ad and
     * resets. The decrement after the reset makes later gaps 5 or 6 loads.
     */
    private fun checkShowAd() {
        if (countToShowAd == 0) {
            view?.showInterstitialBanner()
            randomCountToShowAd()
        }
        countToShowAd--
    }
}
