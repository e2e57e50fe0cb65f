/*
 * Drives the splash screen's startup sequence: it fetches app info, then, if the app is neither
 * under maintenance nor behind on version, subscribes to the news topic and recovers the user
 * session, passing the result to the view as a dynamic-link check. A single actionInProgress field
 * records which request is running, so the progress indicator can be restored when a view
 * re-attaches. Errors from both requests go through checkActionError, which picks the view's
 * reaction by error type and action. onDestroyed must be called to unsubscribe all three
 * interactors.
 */
package it.com.cytanor.view.splash

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.Constants.NOTIFICATION_TOPIC_NEWS
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.AppInfo
import it.com.cytanor.domain.interactor.app.GetAppInfo
import it.com.cytanor.domain.interactor.app.SubscribeToTopic
import it.com.cytanor.domain.interactor.user.RecoverSession

import timber.log.Timber

class SplashPresenter(private val getAppInfo: GetAppInfo,
                      private val recoverSession: RecoverSession,
                      private val subscribeToTopic: SubscribeToTopic) : BasePresenter<SplashView>() {

    /**
     * Holds the id of the running action, or 0 when idle; onViewAttached treats any positive value
     * as running.
     */
    private var actionInProgress: Int = 0

    private val ACTION_GET_APP_INFO = 1
    private val ACTION_RECOVER_SESSION = 2

    /**
     * The branches are checked in order, so maintenance wins over an update: a maintenance flag
     * with latestVersion 7 shows only the maintenance dialog. The session check starts only when
     * neither case applies.
     */
    fun getAppInfo() {
        setActionState(ACTION_GET_APP_INFO, true)
        getAppInfo.execute(object: DisposableSingleObserver<AppInfo>() {
            override fun onSuccess(appInfo: AppInfo) {
                setActionState(ACTION_GET_APP_INFO, false)
                // If no view is attached when the result arrives, nothing further happens and the
                // session check never starts.
                view?.let {
                    if (appInfo.isUnderMaintenance) {
                        it.showUnderMaintenanceDialog(appInfo.maintenanceMessage)
                    } else if (appInfo.latestVersion > 4) {
                        it.showUpdateAvailableDialog()
                    } else {
                        checkUserSession()
                    }
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "getAppInfo: %s", error.message)
                checkActionError(ACTION_GET_APP_INFO, error)
            }
        })
    }

    // Restores the progress state of an action still running when the view is re-attached
    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getAppInfo.unsubscribe()
        recoverSession.unsubscribe()
        subscribeToTopic.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // Only one action is tracked: starting one overwrites the other, and finishing any action
        // resets to 0.
        actionInProgress = if (inProgress) action else 0
        if (action == ACTION_GET_APP_INFO || action == ACTION_RECOVER_SESSION) {
            view?.showProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)
        // NoInternetException is checked before the action, so both requests show the same
        // no-connection message for it.
        if (e is NoInternetException) {
            view?.showNoInternetConnection()
        } else if (action == ACTION_GET_APP_INFO) {
            view?.showErrorToConnectDialog()
        } else if (action == ACTION_RECOVER_SESSION) {
            // A failed session recovery shows no error; the flow goes on as logged out.
            view?.checkDynamicLink(isLoggedIn = false)
        }
    }

    private fun checkUserSession() {
        setActionState(ACTION_RECOVER_SESSION, true)
        // Topic subscription is fire-and-forget: its outcome is only logged and affects neither
        // progress nor navigation.
        subscribeToTopic.execute(NOTIFICATION_TOPIC_NEWS, object : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.i("subscribeToTopic")
            }

            override fun onError(e: Throwable) {
                Timber.e(e, "subscribeToTopic: %s", e.message)
            }
        })

        recoverSession.execute(object: DisposableSingleObserver<Boolean>() {
            override fun onSuccess(successful: Boolean) {
                setActionState(ACTION_RECOVER_SESSION, false)
                view?.checkDynamicLink(successful)
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "checkUserSession: %s", error.message)
                checkActionError(ACTION_RECOVER_SESSION, error)
            }
        })
    }
}
