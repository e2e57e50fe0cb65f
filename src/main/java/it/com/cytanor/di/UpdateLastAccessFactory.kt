/*
 * Builds an UpdateLastAccess from two named schedulers and a UserRepository resolved in the Koin
 * context behind the DSL Context it holds. Each call creates a new instance.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler

import it.com.cytanor.domain.interactor.user.UpdateLastAccess
import it.com.cytanor.domain.repository.UserRepository

import org.koin.dsl.context.Context

internal class UpdateLastAccessFactory(val receiver: Context) : () -> UpdateLastAccess {
    /**
     * The first two arguments are both Schedulers and are picked only by the names "subscribeOn"
     * and "observeOn". Each cast throws ClassCastException if a bean has another type.
     */
    override fun invoke(): UpdateLastAccess = UpdateLastAccess(
        receiver.koinContext.resolveInstance(Scheduler::class, UpdateLastAccessSubscribeOnLookup(receiver.koinContext, "subscribeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(Scheduler::class, UpdateLastAccessObserveOnLookup(receiver.koinContext, "observeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(UserRepository::class, UpdateLastAccessRepositoryLookup(receiver.koinContext, UserRepository::class)) as UserRepository
    )
}
