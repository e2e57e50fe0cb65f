/*
 * Acts as a factory for SignOut, resolving its collaborators from a Koin context each time it is
 * invoked.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.authentication.SignOut
import it.com.cytanor.domain.repository.AuthRepository
import org.koin.dsl.context.Context

// Schedulers are looked up by bean name, the repository by its type.
internal class SignOutDefinition(private val context: Context) : () -> SignOut {
    /**
     * A new SignOut is built on every call, and all three lookups run inside this call rather than
     * when the definition object is created.
     */
    override fun invoke() =
            SignOut(context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("subscribeOn" ) }) as Scheduler,context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("observeOn" ) }) as Scheduler,context.koinContext.resolveInstance(AuthRepository::class, { context.koinContext.beanRegistry.searchAll(AuthRepository::class) }) as AuthRepository)
}
