/*
 * Posts an earned reward to the server and applies the resulting credit total locally. Offline,
 * add fails with NoInternetException and sends nothing. Otherwise it sends the reward type and
 * coin amount with the session's auth ids. The reply's Credits balance replaces the cached user's
 * credits and is broadcast on the default EventBus.
 */
package it.com.cytanor.data.repository

import com.google.gson.JsonObject
import io.reactivex.Completable
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.RewardService
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.Reward
import it.com.cytanor.domain.repository.RewardRepository
import org.greenrobot.eventbus.EventBus

class RewardDataRepository(private val connectionStatus: ConnectionStatus,
                           private val serviceGenerator: ServiceGenerator,
                           private val sessionDataRepository: SessionDataRepository
) : DataRepository(), RewardRepository {

    override fun add(reward: Reward): Completable =
            if (connectionStatus.isOffline()) Completable.error(NoInternetException())
            else {
                val body = JsonObject().apply {
                    addProperty("rewardId", reward.type)
                    addProperty("credits", reward.getCoinsByType())
                }
                serviceGenerator.getService(RewardService::class.java, sessionDataRepository.getAuthIds())
                        .add(body)
                        .flatMapCompletable {
                            // The returned total replaces the cached credits rather than being
                            // added to them. With no cached user the update is skipped, but the
                            // event is still posted.
                            val credits = it["Credits"].asInt

                            // update user credits...
                            sessionDataRepository.user?.credits = credits

                            // ...and notify
                            EventBus.getDefault().post(UserCreditsChanged(credits))

                            Completable.complete()
                        }
            }
}
