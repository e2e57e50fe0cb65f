/*
 * Declares channel data access in RxJava types: lookups by internal Long id, external String id or
 * user, each keyed by a language id, plus discovery, ranking, create, update, skip and
 * subscription confirmation. Calls that reach the external channel service take a
 * SocialCredential. Single results emit one value or an error, and Completable ones only signal
 * success or failure.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel

interface ChannelRepository {

    fun getChannelToDiscover(languageId: Int) : Single<Channel>

    fun getByExternalId(externalChannelId: String, languageId: Int) : Single<Channel>

    fun getById(channelId: Long, languageId: Int) : Single<Channel>

    fun getByUser(userId: Long, languageId: Int) : Single<List<Channel>>

    fun create(channel: Channel) : Single<Channel>

    fun update(channel: Channel) : Completable

    fun skip(channelId: Long) : Completable

    fun getMyYoutubeChannel(socialCredential: SocialCredential<Any>) : Single<YoutubeChannel>

    fun getRankingBySubs(languageId: Int, categoryId : Int, lastHoursQty : Int, page: Int) : Single<List<Channel>>

    /**
     * userName has a default, so Kotlin callers may pass only the credential and channel id.
     */
    fun getYoutubeChannel(socialCredential: SocialCredential<Any>, channelId: String, userName: String = "") : Single<YoutubeChannel>

    fun confirmSubscription(channelId: Long) : Completable

    fun checkSubscribedLastChannels(socialCredential: SocialCredential<Any>) : Completable

    fun isSubscribed(socialCredential: SocialCredential<Any>, channelId : String) : Single<Boolean>

}
