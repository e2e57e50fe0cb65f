/*
 * Callbacks the splash presenter uses to show progress and dialogs and to pass on the session
 * result.
 */
package it.com.cytanor.view.splash

import it.com.cytanor.common.base.BaseView

interface SplashView : BaseView {

    fun showProgress(show: Boolean)

    fun showUpdateAvailableDialog()

    fun showErrorToConnectDialog()

    fun checkDynamicLink(isLoggedIn: Boolean)

    fun showUnderMaintenanceDialog(message: String)
}
