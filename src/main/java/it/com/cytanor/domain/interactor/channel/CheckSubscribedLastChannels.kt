/*
 * Runs the repository's last-channels subscription check with the given social credential and
 * reports only completion or failure; no per-channel result comes back to the caller.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver

import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class CheckSubscribedLastChannels(subscribeOn: Scheduler, observeOn: Scheduler,
                                  private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(socialCredential: SocialCredential<Any>,
                subscriber: DisposableCompletableObserver) {
        // The credential is passed through untouched, and any error from the check reaches the
        // observer's onError.
        disposable = (
                channelRepository.checkSubscribedLastChannels(socialCredential)
                        .observeOn(observeOn)
                        .subscribeOn(subscribeOn)
                        .subscribeWith(subscriber)
        )
    }
}
