package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class CheckSubscribed(subscribeOn: Scheduler, observeOn: Scheduler,
                      private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(socialCredential: SocialCredential<Any>,
                channel: Channel, subscriber: DisposableSingleObserver<Boolean>) {
        disposable = (
            channelRepository.isSubscribed(socialCredential, channel.externalId)
                .flatMap {
                    // A true result also confirms by channel.id. That call is part of this chain:
                    // its failure reaches subscriber, and it is disposed with it.
                    if (it)
                        channelRepository.confirmSubscription(channel.id).toSingleDefault(it)
                    else Single.just(it)
                }
                .observeOn(observeOn)
                .subscribeOn(subscribeOn)
                .subscribeWith(subscriber)
        )
    }
}
