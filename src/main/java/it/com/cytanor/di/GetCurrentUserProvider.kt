/*
 * Builds a fresh GetCurrentUser on each invoke from the Koin context behind the receiver. Every
 * argument is fetched through resolveInstance with a lookup object, then cast with as, so an
 * instance of the wrong type fails with a ClassCastException.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.user.GetCurrentUser
import it.com.cytanor.domain.repository.UserRepository
import org.koin.dsl.context.Context

/**
 * Koin definition for [GetCurrentUser]: the schedulers are resolved by name, the repository by type.
 */
internal class GetCurrentUserProvider(private val receiver: Context) : () -> GetCurrentUser {
  /**
   * Arguments are positional and both schedulers share one type, so swapping the subscribeOn and
   * observeOn lines still compiles but silently gives each scheduler to the wrong parameter.
   */
  override fun invoke(): GetCurrentUser = GetCurrentUser(
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, GetCurrentUserProviderSubscribeOnLookup(context, "subscribeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, GetCurrentUserProviderObserveOnLookup(context, "observeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(UserRepository::class, GetCurrentUserProviderRepositoryLookup(context, UserRepository::class)) } as UserRepository
  )
}
