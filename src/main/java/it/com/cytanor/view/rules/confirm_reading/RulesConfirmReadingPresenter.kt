/*
 * Saves the flag that the new rules were read and reports progress to the attached view.
 * actionInProgress keeps the running action across a view detach and reattach, so onViewAttached
 * shows the spinner again. For example, confirmReading sets it to 1, a rotation detaches the view,
 * and the reattached view sees 1 and gets showProgress(true).
 */
package it.com.cytanor.view.rules.confirm_reading

import io.reactivex.observers.DisposableCompletableObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.interactor.app.PutBooleanPreference
import timber.log.Timber

class RulesConfirmReadingPresenter(private val putBooleanPreference: PutBooleanPreference)
    : BasePresenter<RulesConfirmReadingView>() {

    private var actionInProgress: Int = 0
    private val ACTION_CONFIRM_READING = 1

    fun confirmReading() {
        setActionState(ACTION_CONFIRM_READING, true)
        putBooleanPreference.execute(Constants.PREF_KEY_SAW_NEW_RULES, true,
                object : DisposableCompletableObserver()  {
                    override fun onComplete() {
                        setActionState(ACTION_CONFIRM_READING, false)
                        view?.closeDialog()
                    }

                    // On failure the spinner is hidden and the dialog stays open, so the user can
                    // confirm again.
                    override fun onError(e: Throwable) {
                        Timber.e(e, "confirmReading: %s", e.message)
                        setActionState(ACTION_CONFIRM_READING, false)
                    }

                })
    }

    override fun onViewAttached() {
        if (actionInProgress > 0)
            setActionState(actionInProgress, true)
    }

    /**
     * Cancels the pending preference write. The fragment calls this only when its activity is not
     * changing configurations.
     */
    override fun onDestroyed() {
        putBooleanPreference.unsubscribe()
    }

    /**
     * Clearing always writes 0, whatever action is passed. Only ACTION_CONFIRM_READING touches the
     * view.
     */
    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0
        if (action == ACTION_CONFIRM_READING)
            view?.showProgress(inProgress)
    }

}
