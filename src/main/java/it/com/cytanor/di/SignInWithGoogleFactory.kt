/*
 * Builds a SignInWithGoogle from four dependencies resolved in the Koin context behind the DSL
 * Context it holds: two schedulers chosen by name, then an AuthRepository and a UserRepository
 * chosen by class. Each call constructs a new instance and resolves every dependency again.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler

import it.com.cytanor.domain.interactor.authentication.SignInWithGoogle
import it.com.cytanor.domain.repository.AuthRepository
import it.com.cytanor.domain.repository.UserRepository

import org.koin.dsl.context.Context

internal class SignInWithGoogleFactory(val receiver: Context) : () -> SignInWithGoogle {
    /**
     * The schedulers share a type and are told apart only by the names passed to their lookups.
     * Each repository has its own class-based lookup object, and every result passes through an
     * `as` cast that throws if the bean's type differs.
     */
    override fun invoke(): SignInWithGoogle = SignInWithGoogle(
        receiver.koinContext.resolveInstance(Scheduler::class, SignInWithGoogleSubscribeOnLookup(receiver.koinContext, "subscribeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(Scheduler::class, SignInWithGoogleObserveOnLookup(receiver.koinContext, "observeOn")) as Scheduler,
        receiver.koinContext.resolveInstance(AuthRepository::class, SignInWithGoogleAuthRepositoryLookup(receiver.koinContext, AuthRepository::class)) as AuthRepository,
        receiver.koinContext.resolveInstance(UserRepository::class, SignInWithGoogleUserRepositoryLookup(receiver.koinContext, UserRepository::class)) as UserRepository
    )
}
