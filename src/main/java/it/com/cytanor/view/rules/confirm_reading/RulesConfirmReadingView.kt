/*
 * Callbacks the presenter uses to drive the confirmation dialog.
 */
package it.com.cytanor.view.rules.confirm_reading

import it.com.cytanor.common.base.BaseView

interface RulesConfirmReadingView : BaseView {

    fun showProgress(show: Boolean)
    fun closeDialog()

}
