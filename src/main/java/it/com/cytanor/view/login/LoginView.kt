/*
 * Callbacks LoginPresenter uses for progress, sign-in failure and moving to the main screen.
 */
package it.com.cytanor.view.login

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.User

interface LoginView : BaseView {
    fun goToMainScreen(user: User)
    fun showProgress(show: Boolean)
    fun showSignInErrorMessage()
}
