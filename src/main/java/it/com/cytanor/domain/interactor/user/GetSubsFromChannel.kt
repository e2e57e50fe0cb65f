/*
 * Fetches one page of Users for a channel from UserRepository.getSubscribersFromChannel. The call
 * is subscribed on subscribeOn, and the list is delivered to the caller's observer on observeOn.
 */
package it.com.cytanor.domain.interactor.user

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.UserRepository

class GetSubsFromChannel constructor(
    subscribeOn: Scheduler, observeOn: Scheduler,
    private val userRepository: UserRepository
) :
    BaseUseCase(subscribeOn, observeOn) {

    /**
     * channelId and page go to the repository untouched, so this class sets no page numbering and
     * does no range checks.
     */
    fun execute(
        channelId: Long,
        page: Int,
        subscriber: DisposableSingleObserver<List<User>>
    ) {

        disposable = userRepository.getSubscribersFromChannel(channelId, page)
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .subscribeWith(subscriber)
    }
}
