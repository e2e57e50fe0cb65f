package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class GetChannelsByUser(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * Emits the whole list at once. The 9 goes to the repository unchanged; delivery is on
     * observeOn.
     */
    fun execute(userId: Long, subscriber: DisposableSingleObserver<List<Channel>>) { disposable = channelRepository.getByUser(userId, 9)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber) }

}
