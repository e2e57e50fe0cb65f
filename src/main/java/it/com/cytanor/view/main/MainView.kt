/*
 * Screen operations that MainPresenter calls for the waiting state, user data, navigation and the
 * menu hint.
 */
package it.com.cytanor.view.main

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.User

interface MainView: BaseView {
    fun showWaitingDialog(show: Boolean)

    fun loadUserData(user: User)

    fun goToLoginScreen()

    fun showSignOutErrorMessage()

    fun showMenuHint()
}
