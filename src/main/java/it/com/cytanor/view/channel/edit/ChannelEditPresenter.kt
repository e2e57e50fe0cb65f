/*
 * Drives the channel edit screen: it loads one channel, then the category list, and saves edits,
 * passing progress, results and errors to the attached ChannelEditView. The loaded channel and the
 * category list are both cached on the presenter, so a later getChannel call replays them without
 * new requests. actionInProgress holds only the most recent running action, and onViewAttached
 * uses it to restore that action's progress indicator. View calls go through safe calls, so
 * results that arrive with no view attached still fill the caches but show nothing.
 */
package it.com.cytanor.view.channel.edit

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.exception.QuotaExceededException
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.channel.GetChannelById
import it.com.cytanor.domain.interactor.channel.UpdateChannel

import timber.log.Timber

/**
 * Channel edit Presenter.
 */
class ChannelEditPresenter(
        private val getAllCategories: GetAllCategories,
        private val getChannelById: GetChannelById,
        private val updateChannel: UpdateChannel): BasePresenter<ChannelEditView>() {

    /**
     * Action codes; 0 in actionInProgress means nothing is running.
     */
    private val ACTION_GET_CATEGORIES = 1
    private val ACTION_GET_CHANNEL_DETAILS = 2
    private val ACTION_UPDATE_CHANNEL = 3

    private var actionInProgress = 0
    /**
     * Set only by a successful fetch; once non-null, getChannel reuses it and does not consult its
     * id argument.
     */
    var channelToEdit: Channel? = null
        private set
    private var categories: List<Category>? = null

    /**
     * Categories are requested only after the channel is shown. On a first call with id 42 the
     * state goes from 2 (dialog progress) to 0, then to 1 (category progress) until the categories
     * arrive.
     */
    fun getChannel(channelId: Long) {
        if(channelToEdit != null) {
            view?.loadChannel(channelToEdit!!)
            getCategories()
        } else {
            setActionState(ACTION_GET_CHANNEL_DETAILS, true)
            getChannelById.execute(channelId, object : DisposableSingleObserver<Channel>() {
                override fun onSuccess(channel: Channel) {
                    channelToEdit = channel
                    setActionState(ACTION_GET_CHANNEL_DETAILS, false)
                    view?.loadChannel(channel)
                    getCategories()
                }

                override fun onError(error: Throwable) {
                    Timber.e(error, "getChannel: %s", error.message)
                    checkActionError(ACTION_GET_CHANNEL_DETAILS, error)
                }

            })
        }
    }

    /**
     * The passed channel is sent as is; channelToEdit is not replaced by it.
     */
    fun updateChannel(channel: Channel) {
        setActionState(ACTION_UPDATE_CHANNEL, true)
        updateChannel.execute(channel, object : DisposableCompletableObserver() {
            override fun onComplete() {
                setActionState(ACTION_UPDATE_CHANNEL, false)
                view?.notifyChannelUpdated()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "updateChannel: %s", error.message)
                checkActionError(ACTION_UPDATE_CHANNEL, error)
            }

        })
    }

    /**
     * Re-shows only the progress indicator of the single tracked action; an earlier action whose
     * state was overwritten is not replayed.
     */
    override fun onViewAttached() {
        if(actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getAllCategories.unsubscribe()
        getChannelById.unsubscribe()
        updateChannel.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // Starting an action overwrites any other tracked one, and stopping any action resets the
        // state to 0 even if a different action had been recorded.
        actionInProgress = if(inProgress) action else 0
        when(action) {
            ACTION_GET_CATEGORIES -> view?.showCategoryProgress(inProgress)
            // Channel fetch and update share the dialog progress indicator.
            ACTION_GET_CHANNEL_DETAILS -> view?.showDialogProgress(inProgress)
            ACTION_UPDATE_CHANNEL -> view?.showDialogProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)
        // A missing connection takes priority over every action-specific message; the quota case
        // is told apart only for the channel fetch.
        if(e is NoInternetException) {
            view?.showNoInternetConnection()
        } else if(action == ACTION_GET_CATEGORIES) {
            view?.showGetCategoriesErrorMessage()
        } else if(action == ACTION_GET_CHANNEL_DETAILS) {
            if(e is QuotaExceededException) {
                view?.showQuotaErrorMessage()
            } else {
                view?.showGetChannelErrorMessage()
            }
        } else if(action == ACTION_UPDATE_CHANNEL) {
            view?.showEditChannelErrorMessage()
        }
    }

    private fun getCategories() {
        // With cached categories nothing is fetched, but the category progress is still hidden
        // explicitly.
        if(categories != null) {
            setActionState(ACTION_GET_CATEGORIES, false)
            view?.loadCategories(categories!!)
        } else {
            setActionState(ACTION_GET_CATEGORIES, true)
            getAllCategories.execute(object : DisposableSingleObserver<List<Category>>() {
                override fun onSuccess(allCategories: List<Category>) {
                    categories = allCategories
                    setActionState(ACTION_GET_CATEGORIES, false)
                    view?.loadCategories(allCategories)
                }

                override fun onError(error: Throwable) {
                    Timber.e(error, "getAllCategories: %s", error.message)
                    checkActionError(ACTION_GET_CATEGORIES, error)
                }

            })
        }
    }

}
