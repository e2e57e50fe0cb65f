/*
 * Runs the category-loading and channel-adding use cases for ChannelRegisterView and turns their
 * results into view calls. Each request marks itself in actionInProgress through setActionState,
 * which also toggles that action's progress UI; results and errors clear the mark again. View
 * calls use ?. so they are skipped while view is null, and onViewAttached re-shows the progress of
 * an action still marked as running. onDestroyed unsubscribes both use cases.
 */
package it.com.cytanor.view.channel.add.register

import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.channel.AddChannel

import retrofit2.HttpException

import timber.log.Timber

class ChannelRegisterPresenter(private val getAllCategories: GetAllCategories,
                               private val addChannel: AddChannel) : BasePresenter<ChannelRegisterView>() {

    /**
     * Nonzero codes, so 0 in actionInProgress means idle.
     */
    private val ACTION_GET_CATEGORIES = 1
    private val ACTION_ADD_NEW_CHANNEL = 2

    /**
     * Holds a single action; starting a second request overwrites the first.
     */
    private var actionInProgress: Int = 0
    private var categories: MutableList<Category>? = null


    /* Public Methods */

    fun setSelectedChannel(selectedChannel: YoutubeChannel) {
        view?.loadChannelData(selectedChannel)
    }

    fun getCategories() {
        setActionState(ACTION_GET_CATEGORIES, true)
        getAllCategories.execute(object : DisposableSingleObserver<List<Category>>() {
            override fun onSuccess(allCategories: List<Category>) {
                categories = allCategories as MutableList
                setActionState(ACTION_GET_CATEGORIES, false)
                view?.loadCategories(allCategories)
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getAllCategories: %s", error.message)
                checkActionError(ACTION_GET_CATEGORIES, error)
            }
        })
    }

    fun addChannel(channel: Channel) {
        setActionState(ACTION_ADD_NEW_CHANNEL, true)
        addChannel.execute(channel, object : DisposableSingleObserver<Channel>() {
            override fun onSuccess(result: Channel) {
                setActionState(ACTION_ADD_NEW_CHANNEL, false)
                view?.notifyChannelAdded()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "addChannel: %s", error.message)
                checkActionError(ACTION_ADD_NEW_CHANNEL, error)
            }
        })
    }


    /* Override Methods */

    override fun onViewAttached() {
        // Replays only the progress display of the remembered action, for example the category
        // progress when the value is 1.
        if (actionInProgress > 0) setActionState(actionInProgress, true)
    }

    override fun onDestroyed() {
        getAllCategories.unsubscribe()
        addChannel.unsubscribe()
    }


    /* Private Methods */

    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0

        // setActionState(2, true) stores 2 and shows the progress dialog; setActionState(2, false)
        // resets the value to 0 and dismisses it.
        if (action == ACTION_GET_CATEGORIES) view?.showCategoryProgress(inProgress)
        else if (action == ACTION_ADD_NEW_CHANNEL) view?.showDialogProgress(inProgress)
    }

    private fun checkActionError(action: Int, e: Throwable) {
        // Progress is cleared before any message, so the progress dialog's dismissal cannot close
        // the alert shown next.
        setActionState(action, false)

        // A NoInternetException takes precedence for either action; when adding, HTTP 409 means
        // the channel already exists, and every other failure gets the generic message.
        if (e is NoInternetException) view?.showNoInternetConnection()
        else if (action == ACTION_GET_CATEGORIES) view?.showGetCategoriesErrorMessage()
        else if (action == ACTION_ADD_NEW_CHANNEL)
            if (e is HttpException) {
                if (e.code() == 409) view?.showAddExistingChannelErrorMessage()
                else view?.showAddChannelErrorMessage()
            } else view?.showAddChannelErrorMessage()
    }
}
