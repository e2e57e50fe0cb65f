/*
 * Registers LoginPresenter with a Koin context: invoking this object with a Context adds one bean
 * definition whose factory builds the presenter from a resolved SignInWithGoogle.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.authentication.SignInWithGoogle
import it.com.cytanor.view.login.LoginPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object LoginPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The factory is only stored here and is never called during registration, so
        // SignInWithGoogle is not looked up until Koin runs it.
        val function: () -> LoginPresenter = {
            LoginPresenter(
                    context.koinContext.resolveInstance(SignInWithGoogle::class, {
                        context.koinContext.beanRegistry.searchAll(SignInWithGoogle::class)
                    }) as SignInWithGoogle
            )
        }
        context.definitions.add(BeanDefinition("", LoginPresenter::class, true, definition = function))
    }
}
