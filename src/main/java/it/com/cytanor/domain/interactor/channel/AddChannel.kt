/*
 * Creates a channel via the channel repository and passes on the Channel the repository returns,
 * not the argument, to a single observer.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class AddChannel(subscribeOn: Scheduler,
                 observeOn: Scheduler,
                 private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(channel: Channel, subscriber: DisposableSingleObserver<Channel>) {
        // The repository source is subscribed on subscribeOn; the created channel or the error
        // arrives on observeOn.
        disposable = (channelRepository.create(channel)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
        )
    }
}
