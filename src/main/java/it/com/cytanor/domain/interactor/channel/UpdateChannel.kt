/*
 * Sends an edited channel to the repository and reports only completion or an error to the
 * subscriber. The update runs on subscribeOn and is delivered on observeOn.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class UpdateChannel(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * The channel is passed as given, and the subscription replaces any earlier one held in
     * disposable.
     */
    fun execute(channel: Channel, subscriber: DisposableCompletableObserver) { disposable = channelRepository.update(channel)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
