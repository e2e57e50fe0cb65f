/*
 * Loads the channels linked to a user id in the app's language through the repository. The call
 * runs on subscribeOn and the list is delivered on observeOn.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

/**
 * Each execute call overwrites disposable, so only the latest subscription stays referenced here.
 */
class GetChannelsByUser(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * Emits the whole list at once, in the app's language; delivery is on observeOn.
     */
    fun execute(userId: Long, subscriber: DisposableSingleObserver<List<Channel>>) { disposable = channelRepository.getByUser(userId, Constants.LANGUAGE_ID)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
