/*
 * Builds a SaveUserInterests from two named schedulers and a UserRepository resolved in the Koin
 * context behind the DSL Context it holds. Each call creates a new instance and repeats every
 * lookup.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler

import it.com.cytanor.domain.interactor.user.SaveUserInterests
import it.com.cytanor.domain.repository.UserRepository

import org.koin.dsl.context.Context

internal class SaveUserInterestsFactory(val receiver: Context) : () -> SaveUserInterests {
    /**
     * The argument order is subscribe scheduler, observe scheduler, repository. The two schedulers
     * differ only by lookup name, so swapping the strings would still compile.
     */
    override fun invoke(): SaveUserInterests = SaveUserInterests(
        receiver.koinContext.resolveInstance(Scheduler::class, SaveUserInterestsSubscribeOnLookup(receiver.koinContext, "subscribeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(Scheduler::class, SaveUserInterestsObserveOnLookup(receiver.koinContext, "observeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(UserRepository::class, SaveUserInterestsRepositoryLookup(receiver.koinContext, UserRepository::class)) as UserRepository
    )
}
