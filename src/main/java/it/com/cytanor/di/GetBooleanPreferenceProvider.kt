/*
 * Builds a GetBooleanPreference on each invoke from two Scheduler beans found by name and an
 * AppRepository found by class in the receiver's Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.app.GetBooleanPreference
import it.com.cytanor.domain.repository.AppRepository
import org.koin.dsl.context.Context

@Suppress("UNCHECKED_CAST")
internal class GetBooleanPreferenceProvider(private val receiver: Context) : () -> GetBooleanPreference {
  /**
   * The scheduler found under "subscribeOn" is always the first constructor argument and the one
   * under "observeOn" the second.
   */
  override fun invoke() = GetBooleanPreference(
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "subscribeOn")) as Scheduler },
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "observeOn")) as Scheduler },
  receiver.koinContext.let { it.resolveInstance(AppRepository::class, BeanByClassLookup(it, AppRepository::class)) as AppRepository }
  )
}
