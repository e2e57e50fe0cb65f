/*
 * Fetches one channel to discover in the app's language, then looks up its YouTube data with the
 * caller's credential and attaches that data before handing the channel to the subscriber. The
 * repository calls run on subscribeOn, and the result arrives on observeOn.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class GetChannelToDiscover(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * flatMap starts the YouTube lookup only after the first Single succeeds; if either call
     * fails, the subscriber gets onError and no channel.
     */
    fun execute(socialCredential: SocialCredential<Any>, subscriber: DisposableSingleObserver<Channel>) { disposable = channelRepository.getChannelToDiscover(Constants.LANGUAGE_ID)
            .flatMap { channel ->
                channelRepository.getYoutubeChannel(socialCredential, channel.externalId).map {
                    // Sets the field on the fetched channel object itself, so the subscriber
                    // receives that same object with youtubeChannel filled in.
                    channel.youtubeChannel = it
                    channel
                }
            }
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
