package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class GetChannelById(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * Loads one channel by id in the app's language. Results arrive on observeOn, the repository
     * call runs on subscribeOn.
     */
    fun execute(channelId: Long, subscriber: DisposableSingleObserver<Channel>) { disposable = channelRepository.getById(channelId, Constants.LANGUAGE_ID)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
