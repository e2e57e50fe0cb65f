/*
 * Runs the CheckSubscribed use case with the user's credential and the channel, and reports the
 * outcome to the attached view. Progress is hidden on both success and error. A true result leads
 * to confirmSubscription, false to the not-subscribed notice, and an error is logged and then
 * shown. Callbacks use the nullable view, so they are skipped after detachView.
 */
package it.com.cytanor.view.channel.discover.confirmation

import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.channel.CheckSubscribed

import timber.log.Timber

class ConfirmationPresenter(private val checkSubscribed: CheckSubscribed) : BasePresenter<ConfirmationView>() {

    override fun onViewAttached() {

    }

    override fun onDestroyed() {
        // The fragment calls this from onDestroy, after detachView.
        checkSubscribed.unsubscribe()
    }

    fun checkSubscribed(socialCredential: SocialCredential<Any>, channel: Channel) {
        view?.showConfirmProgress(true)

        checkSubscribed.execute(socialCredential, channel, object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(isSubscribed: Boolean) {
                view?.run {
                    showConfirmProgress(false)

                    if (isSubscribed) {
                        confirmSubscription()
                    } else {
                        showNotSubscribedMessage()
                    }
                }
            }

            override fun onError(error: Throwable) {
                Timber.e(error, "checkIsSubscribed: %s", error.message)
                view?.showConfirmProgress(false)
                view?.showConfirmErrorMessage()
            }
        })
    }

}
