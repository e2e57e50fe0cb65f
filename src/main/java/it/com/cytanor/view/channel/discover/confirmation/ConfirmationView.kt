package it.com.cytanor.view.channel.discover.confirmation

import it.com.cytanor.common.base.BaseView

/**
 * Callbacks the presenter uses to drive progress, notices and the final confirmation.
 */
interface ConfirmationView : BaseView {

    fun showConfirmProgress(visible: Boolean)
    fun showNotSubscribedMessage()
    fun showConfirmErrorMessage()
    fun confirmSubscription()

}
