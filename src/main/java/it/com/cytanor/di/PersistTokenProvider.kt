/*
 * Builds a fresh PersistToken on each invoke from the Koin context behind the receiver. Every
 * argument is fetched through resolveInstance with a lookup object, then cast with as, so an
 * instance of the wrong type fails with a ClassCastException.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.user.PersistToken
import it.com.cytanor.domain.repository.UserRepository
import org.koin.dsl.context.Context

/**
 * Koin definition for [PersistToken]: the schedulers are resolved by name, the repository by type.
 */
internal class PersistTokenProvider(private val receiver: Context) : () -> PersistToken {
  /**
   * Arguments are positional and both schedulers share one type, so swapping the subscribeOn and
   * observeOn lines still compiles but silently gives each scheduler to the wrong parameter.
   */
  override fun invoke(): PersistToken = PersistToken(
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, PersistTokenProviderSubscribeOnLookup(context, "subscribeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, PersistTokenProviderObserveOnLookup(context, "observeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(UserRepository::class, PersistTokenProviderRepositoryLookup(context, UserRepository::class)) } as UserRepository
  )
}
