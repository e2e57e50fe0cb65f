/*
 * Runs the main screen: it loads and caches the signed-in user, fires background last-access and
 * token checks, shows the menu hint when it is unseen, and signs out. Each interactor reports
 * through an RxJava observer. The two tracked actions (user load and sign-out) record themselves
 * in actionInProgress, so onViewAttached can show the waiting dialog again for a view that
 * attaches later. Failures of tracked actions go through checkActionError, and onDestroyed
 * unsubscribes all five interactors.
 */
package it.com.cytanor.view.main

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.authentication.SignOut
import it.com.cytanor.domain.interactor.user.CheckSawHint
import it.com.cytanor.domain.interactor.user.CheckToken
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.domain.interactor.user.UpdateLastAccess
import timber.log.Timber

class MainPresenter(private val getCurrentUser: GetCurrentUser,
                    private val updateLastAccess: UpdateLastAccess,
                    private val signOut: SignOut,
                    private val checkToken: CheckToken,
                    private val checkSawHint: CheckSawHint): BasePresenter<MainView>() {

    /**
     * Action codes are nonzero, so 0 in actionInProgress means idle.
     */
    private val ACTION_GET_USER_DATA=1
    private val ACTION_SIGN_OUT=2

    /**
     * Holds one action code at a time, so starting sign-out while the user load is still running
     * overwrites the user-load code.
     */
    private var actionInProgress: Int = 0

    /**
     * Filled by the first successful load, so later calls skip the interactor.
     */
    private var currentUser: User? = null
    private var socialCredential: SocialCredential<Any>? = null

    fun setSocialCredential(socialCredential: SocialCredential<Any>){
        this.socialCredential=socialCredential
    }

    fun getCurrentUser() {
        setActionState(ACTION_GET_USER_DATA, true)
        // On a cache hit the waiting state is still set and then cleared at once, which keeps the
        // dialog toggle balanced.
        if (currentUser != null) {
            setActionState(ACTION_GET_USER_DATA, false)
            view?.loadUserData(currentUser!!)
        } else {
            getCurrentUser.execute(object : DisposableSingleObserver<User>() {
                override fun onSuccess(user: User) {
                    currentUser = user

                    setActionState(ACTION_GET_USER_DATA, false)
                    view?.loadUserData(user)
                }

                // currentUser stays null on failure, so the next call queries again.
                override fun onError(error: Throwable) {
                    Timber.e(error, "getCurrentUser: %s", error.message)
                    checkActionError(ACTION_GET_USER_DATA, error)
                }
            })
        }
    }

    /**
     * Fire-and-forget: the outcome is only logged and the view is never told.
     */
    fun updateLastAccess() {
        updateLastAccess.execute(object : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.i("updateLastAccess")
            }

            override fun onError(e: Throwable) {
                Timber.e(e, "updateLastAccess: %s", e.message)
            }
        })
    }

    fun checkToken(){
        checkToken.execute(object : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.i("checkToken")
            }

            override fun onError(e: Throwable) {
                Timber.e(e, "checkToken: %s", e.message)
            }
        })
    }

    fun checkHintMenu(){
        checkSawHint.execute(Constants.PREF_KEY_HINT_MENU, object : DisposableSingleObserver<Boolean>() {
            // The hint shows only when the interactor reports false for the menu hint key.
            override fun onSuccess(value: Boolean) {
                if(!value){
                    view?.showMenuHint()
                }else{
                    Timber.i("already saw hint")
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "checkHintMenu: %s", error.message)
            }
        })
    }

    fun doSignOut(){
        setActionState(ACTION_SIGN_OUT, true)
        signOut.execute(object : DisposableCompletableObserver() {
            override fun onComplete() {
                setActionState(ACTION_SIGN_OUT, false)
                view?.goToLoginScreen()
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "doSignOut: %s", error.message)
                checkActionError(ACTION_SIGN_OUT, error)
            }
        })
    }

    /**
     * If a view attaches while an action is still running, the state is applied again; for
     * example, actionInProgress 2 leads to showWaitingDialog(true).
     */
    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getCurrentUser.unsubscribe()
        updateLastAccess.unsubscribe()
        signOut.unsubscribe()
        checkToken.unsubscribe()
        checkSawHint.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // The state is stored before the view is called, so it survives while view is null and
        // onViewAttached can restore it.
        actionInProgress = if (inProgress) action else 0

        when (action) {
            ACTION_GET_USER_DATA -> {
                view?.showWaitingDialog(inProgress)
            }
            ACTION_SIGN_OUT -> {
                view?.showWaitingDialog(inProgress)
            }
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)

        // The order of the branches matters: a NoInternetException wins for either action;
        // otherwise a failed user load restarts the app and a failed sign-out shows a message.
        when {
            e is NoInternetException -> view?.showNoInternetConnection()
            action == ACTION_GET_USER_DATA -> {
                view?.restartApp()
            }
            action == ACTION_SIGN_OUT -> {
                view?.showSignOutErrorMessage()
            }
        }
    }
}
