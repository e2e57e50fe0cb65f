/*
 * Passes a Reward to RewardRepository.add, subscribing on subscribeOn and reporting completion or
 * error to the caller's completable observer on observeOn.
 */
package it.com.cytanor.domain.interactor.reward

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.dto.Reward
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.RewardRepository

class AddReward constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val rewardRepository: RewardRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    fun execute(reward: Reward, subscriber: DisposableCompletableObserver) {

        // observeOn is listed first, but subscribeOn still decides where the add is subscribed;
        // observeOn only moves the completion and error callbacks.
        disposable = rewardRepository.add(reward)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
