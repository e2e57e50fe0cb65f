/*
 * Loads every category, then chains a load of the user's saved interest ids and passes both to the
 * view together; it also saves a chosen id set. Each use case reports to an RxJava observer that
 * clears the progress state and either updates the view or sends the error to one shared handler.
 * The running step is kept in one field so a reattached view sees progress again, and onDestroyed
 * unsubscribes all three use cases.
 */
package it.com.cytanor.view.channel.discover.interests

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.user.GetUserInterests
import it.com.cytanor.domain.interactor.user.SaveUserInterests

import timber.log.Timber

/**
 * The presenter for [ChannelInterestsView].
 */
class ChannelInterestsPresenter(
  private val getAllCategories: GetAllCategories,
  private val getUserInterests: GetUserInterests,
  private val saveUserInterests: SaveUserInterests
) : BasePresenter<ChannelInterestsView>() {
  /**
   * Action codes are nonzero so that 0 in actionInProgress can mean nothing is running.
   */
  private val ACTION_GET_CATEGORIES = 1
  private val ACTION_GET_USER_INTERESTS = 2
  private val ACTION_SAVE_CATEGORIES = 3

  private var actionInProgress: Int = 0
  /**
   * Assigned only in the categories success callback, just before the interests load starts.
   */
  private var categories: List<Category>? = null

  fun getAllCategories() {
    setActionState(ACTION_GET_CATEGORIES, true)
    getAllCategories.execute(object : DisposableSingleObserver<List<Category>>() {
      override fun onSuccess(allCategories: List<Category>) {
        categories = allCategories
        // Clearing sets actionInProgress to 0 briefly, until getUserInterests marks its own step.
        setActionState(ACTION_GET_CATEGORIES, false)
        getUserInterests()
      }

      override fun onError(error: Throwable) {
        Timber.e(error, "getAllCategories: %s", error.message)
        checkActionError(ACTION_GET_CATEGORIES, error)
      }
    })
  }

  fun saveUserInterests(interests: Set<Int>) {
    setActionState(ACTION_SAVE_CATEGORIES, true)
    saveUserInterests.execute(interests, object : DisposableCompletableObserver() {
      override fun onComplete() {
        setActionState(ACTION_SAVE_CATEGORIES, false)
        view?.notifyInterestsSaved()
      }

      override fun onError(error: Throwable) {
        Timber.e(error, "saveUserInterests: %s", error.message)
        checkActionError(ACTION_SAVE_CATEGORIES, error)
      }
    })
  }

  override fun onViewAttached() {
    // A view that attaches mid-call gets its spinner back, e.g. code 2 while interests load.
    if (actionInProgress > 0) {
      setActionState(actionInProgress, true)
    }
  }

  override fun onDestroyed() {
    getAllCategories.unsubscribe()
    getUserInterests.unsubscribe()
    saveUserInterests.unsubscribe()
  }

  private fun setActionState(action: Int, inProgress: Boolean) {
    // Only the latest action is tracked, and ending any action resets this to 0.
    actionInProgress = if (inProgress) action else 0
    when (action) {
      ACTION_GET_CATEGORIES, ACTION_GET_USER_INTERESTS, ACTION_SAVE_CATEGORIES -> {
        view?.showProgress(inProgress)
      }
    }
  }

  private fun checkActionError(action: Int, e: Throwable) {
    setActionState(action, false)
    // NoInternetException is checked first, so it replaces the action-specific message for all
    // three actions.
    when {
      e is NoInternetException -> {
        view?.showNoInternetConnection()
      }
      action == ACTION_GET_CATEGORIES || action == ACTION_GET_USER_INTERESTS -> {
        view?.showGetCategoriesErrorMessage()
      }
      action == ACTION_SAVE_CATEGORIES -> {
        view?.showSaveInterestsErrorMessage()
      }
    }
  }

  private fun getUserInterests() {
    setActionState(ACTION_GET_USER_INTERESTS, true)
    getUserInterests.execute(object : DisposableSingleObserver<Set<Int>>() {
      override fun onSuccess(interests: Set<Int>) {
        setActionState(ACTION_GET_USER_INTERESTS, false)
        // categories is set here because this method is called only from the categories success
        // callback.
        view?.loadInterests(categories!!, interests)
      }

      override fun onError(error: Throwable) {
        Timber.e(error, "getUserInterests: %s", error.message)
        checkActionError(ACTION_GET_USER_INTERESTS, error)
      }
    })
  }
}
