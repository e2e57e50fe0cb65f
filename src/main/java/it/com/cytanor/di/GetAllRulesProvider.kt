/*
 * Builds a GetAllRules on each invoke from the subscribeOn and observeOn Scheduler beans and a
 * RulesRepository found by class in the receiver's Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.rules.GetAllRules
import it.com.cytanor.domain.repository.RulesRepository
import org.koin.dsl.context.Context

@Suppress("UNCHECKED_CAST")
internal class GetAllRulesProvider(private val receiver: Context) : () -> GetAllRules {
  /**
   * Each as cast throws ClassCastException at invoke time if the resolved instance is not of the
   * expected type.
   */
  override fun invoke() = GetAllRules(
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "subscribeOn")) as Scheduler },
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "observeOn")) as Scheduler },
  receiver.koinContext.let { it.resolveInstance(RulesRepository::class, BeanByClassLookup(it, RulesRepository::class)) as RulesRepository }
  )
}
