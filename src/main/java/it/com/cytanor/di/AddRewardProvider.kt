/*
 * Builds a new AddReward on each invoke. It pulls two Scheduler beans by name and a
 * RewardRepository by class from the receiver's Koin context.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.reward.AddReward
import it.com.cytanor.domain.repository.RewardRepository
import org.koin.dsl.context.Context

@Suppress("UNCHECKED_CAST")
internal class AddRewardProvider(private val receiver: Context) : () -> AddReward {
  /**
   * Both schedulers have the same type, so only the argument order keeps subscribeOn and observeOn
   * from being swapped.
   */
  override fun invoke() = AddReward(
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "subscribeOn")) as Scheduler },
      receiver.koinContext.let { it.resolveInstance(Scheduler::class, BeanByNameLookup(it, "observeOn")) as Scheduler },
  receiver.koinContext.let { it.resolveInstance(RewardRepository::class, BeanByClassLookup(it, RewardRepository::class)) as RewardRepository }
  )
}
