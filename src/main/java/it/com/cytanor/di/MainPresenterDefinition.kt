/*
 * Registers MainPresenter in a Koin context by adding a bean definition whose factory resolves
 * five use cases and passes them to the presenter's constructor. Nothing is resolved when this
 * object is invoked; the lookups run only when the stored factory is called, so the use cases need
 * only be defined by then.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.authentication.SignOut
import it.com.cytanor.domain.interactor.user.CheckSawHint
import it.com.cytanor.domain.interactor.user.CheckToken
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.domain.interactor.user.UpdateLastAccess
import it.com.cytanor.view.main.MainPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object MainPresenterDefinition : (Context) -> Unit {
    override fun invoke(context: Context) {

        // Argument order must match MainPresenter's constructor parameters, and each
        // resolveInstance result is cast, so an instance of another type ends in a
        // ClassCastException.
        val function: () -> MainPresenter = {
            MainPresenter(
                    context.koinContext.resolveInstance(GetCurrentUser::class, {
                        context.koinContext.beanRegistry.searchAll(GetCurrentUser::class)
                    }) as GetCurrentUser,
                    context.koinContext.resolveInstance(UpdateLastAccess::class, {
                        context.koinContext.beanRegistry.searchAll(UpdateLastAccess::class)
                    }) as UpdateLastAccess,
                    context.koinContext.resolveInstance(SignOut::class, {
                        context.koinContext.beanRegistry.searchAll(SignOut::class)
                    }) as SignOut,
                    context.koinContext.resolveInstance(CheckToken::class, {
                        context.koinContext.beanRegistry.searchAll(CheckToken::class)
                    }) as CheckToken,
                    context.koinContext.resolveInstance(CheckSawHint::class, {
                        context.koinContext.beanRegistry.searchAll(CheckSawHint::class)
                    }) as CheckSawHint
            )
        }

        // Adding to context.definitions is the only step that exposes the factory; without it the
        // local lambda above is unreachable.
        context.definitions.add(BeanDefinition("", MainPresenter::class, true, definition = function))
    }
}
