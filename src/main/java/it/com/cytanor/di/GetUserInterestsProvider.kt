/*
 * Creates a new GetUserInterests each time it is invoked, using the Koin context that the receiver
 * carries. The two schedulers and the user repository are resolved through separate lookup
 * objects, and each result is cast with as, so a wrongly typed registration throws a
 * ClassCastException at that point.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.user.GetUserInterests
import it.com.cytanor.domain.repository.UserRepository
import org.koin.dsl.context.Context

/**
 * Koin definition for [GetUserInterests]: the schedulers are resolved by name, the repository by type.
 */
internal class GetUserInterestsProvider(private val
		receiver: Context) : () -> GetUserInterests {
  /**
   * Order matters: the first Scheduler argument is the subscribeOn one and the second is
   * observeOn, and since the types match the compiler cannot catch a swap.
   */
  override fun invoke(): GetUserInterests =
      GetUserInterests(
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, GetUserInterestsProviderSubscribeOnLookup(context, "subscribeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(Scheduler::class, GetUserInterestsProviderObserveOnLookup(context, "observeOn")) } as Scheduler,
     receiver.koinContext.let { context -> context.resolveInstance(UserRepository::class, GetUserInterestsProviderRepositoryLookup(context, UserRepository::class)) } as UserRepository
  )
}
