/*
 * Creates a CheckSawHint on each invoke. It resolves the subscribeOn and observeOn Scheduler beans
 * by name and a UserRepository by class through the receiver's Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.user.CheckSawHint
import it.com.cytanor.domain.repository.UserRepository
import org.koin.dsl.context.Context

@Suppress("UNCHECKED_CAST")
internal class CheckSawHintProvider(private val receiver: Context) : () -> CheckSawHint {
  /**
   * The strings "subscribeOn" and "observeOn" are the names the registry is searched by, so they
   * must match the names the Scheduler beans are registered under.
   */
  override fun invoke() = CheckSawHint(
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "subscribeOn")) as Scheduler },
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "observeOn")) as Scheduler },
  receiver.koinContext.let { it.resolveInstance(UserRepository::class, BeanByClassLookup(it, UserRepository::class)) as UserRepository }
  )
}
