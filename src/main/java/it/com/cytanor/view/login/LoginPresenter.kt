/*
 * Runs Google sign-in through the SignInWithGoogle interactor and maps its outcome onto LoginView.
 * setActionState stores the running action and toggles progress. onViewAttached reapplies that
 * state to a newly attached view. checkActionError clears progress before choosing the error
 * message, and onDestroyed unsubscribes the interactor.
 */
package it.com.cytanor.view.login

import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.authentication.SignInWithGoogle
import timber.log.Timber

class LoginPresenter(private val signInWithGoogle: SignInWithGoogle) : BasePresenter<LoginView>() {

    private var actionInProgress: Int = 0 //1=sign in

    private val ACTION_SIGN_IN = 1

    override fun onViewAttached() {
        // actionInProgress is 0 when idle, so only a pending sign-in is replayed.
        if (actionInProgress > 0)
            setActionState(actionInProgress, true)
    }

    override fun onDestroyed() {
        signInWithGoogle.unsubscribe()
    }

    fun doSignInWithGoogle(socialCredential: SocialCredential<Any>) {
        setActionState(ACTION_SIGN_IN, true)
        signInWithGoogle.execute(socialCredential, object : DisposableSingleObserver<User>() {

            override fun onSuccess(user: User) {
                setActionState(ACTION_SIGN_IN, false)
                view?.goToMainScreen(user)
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "doSignInWithGoogle: %s", error.message)
                // checkActionError both hides progress and reports the error, so no separate view
                // call is made here.
                checkActionError(ACTION_SIGN_IN, error)
            }
        })
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0
        when (action) {
            ACTION_SIGN_IN -> view?.showProgress(inProgress)
        }
    }

    private fun checkActionError(action: Int, e: Throwable) {
        setActionState(action, false)
        // A missing connection takes precedence over the action-specific message, so each failure
        // shows only one error.
        if (e is NoInternetException) {
            view?.showNoInternetConnection()
        } else if (action == ACTION_SIGN_IN) {
            view?.showSignInErrorMessage()
        }
    }
}
