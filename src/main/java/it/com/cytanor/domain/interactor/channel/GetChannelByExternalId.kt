/*
 * Builds a Channel from three repository calls in sequence. It loads the stored channel by
 * external id and the fixed language, attaches the YouTube channel fetched with the credential,
 * then sets its isSubscribed flag. The same Channel object is changed in place and then emitted,
 * so the observer gets all three results in one value.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

/**
 * channelRepository is internal rather than private, so code in the same module can reach it.
 */
class GetChannelByExternalId(subscribeOn: Scheduler, observeOn: Scheduler,
                             internal val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(externalChannelId: String,
                socialCredential: SocialCredential<Any>,
                subscriber: DisposableSingleObserver<Channel>) {
        disposable = (
            channelRepository.getByExternalId(externalChannelId, Constants.LANGUAGE_ID)
                .flatMap { channel ->
                    channelRepository.getYoutubeChannel(socialCredential, channel.externalId)
                        .map { channel.youtubeChannel = it }
                        .flatMap {
                            // The previous map yields Unit, so channel comes from the closure. Any
                            // step's error skips later steps and reaches onError.
                            channelRepository.isSubscribed(socialCredential, channel.externalId)
                                .map {
                                    // Both follow-up calls use channel.externalId from the loaded
                                    // record, not the externalChannelId argument.
                                    channel.isSubscribed = it
                                    channel
                                }
                        }
                }
                .observeOn(observeOn)
                .subscribeOn(subscribeOn)
                .subscribeWith(subscriber)
        )
    }
}
