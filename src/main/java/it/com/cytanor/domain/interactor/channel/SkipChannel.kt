package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableCompletableObserver
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class SkipChannel(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * Completes without a value; the subscriber sees only completion or the error from skipping
     * channelId.
     */
    fun execute(channelId: Long, subscriber: DisposableCompletableObserver) { disposable = channelRepository.skip(channelId)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
