/*
 * Resolves a YouTube channel from a URL the user typed or, when none is given, the credential
 * owner's own channel. A URL containing /user/ yields a user name and one containing /channel/
 * yields a channel id. The two parsers below supply whichever value applies, and the other is left
 * empty for the repository lookup.
 */
package it.com.cytanor.domain.interactor.channel

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.ChannelRepository

class GetYoutubeChannel(subscribeOn: Scheduler, observeOn: Scheduler, private val channelRepository: ChannelRepository) : BaseUseCase(subscribeOn, observeOn) {

    /**
     * A null or empty URL falls back to getMyYoutubeChannel.
     */
    fun execute(socialCredential: SocialCredential<Any>, channelUrl: String?, subscriber: DisposableSingleObserver<YoutubeChannel>) {
        if (channelUrl != null && channelUrl.isNotEmpty()) {
            var channelExternalId = ""
            var channelUserName = ""
            // A URL matching neither marker still reaches the repository, with both values empty.
            if (channelUrl.contains(".youtube.com/user/")) {
                channelUserName = getUserNameByUrl(channelUrl)
            } else if (channelUrl.contains(".youtube.com/channel/")) {
                channelExternalId = getChannelIdByUrl(channelUrl)
            }
            disposable = (channelRepository.getYoutubeChannel(socialCredential, channelExternalId, channelUserName)
                    .observeOn(observeOn)
                    .subscribeOn(subscribeOn)
                    .subscribeWith(subscriber))
        } else {
            disposable = (channelRepository.getMyYoutubeChannel(socialCredential)
                    .observeOn(observeOn)
                    .subscribeOn(subscribeOn)
                    .subscribeWith(subscriber))
        }

    }

    private fun getChannelIdByUrl(url: String): String {
        return try {
            url.split(".youtube.com/channel/".toRegex()).dropLastWhile { it.isEmpty() }[1].let { if (it.contains("/")) it.split("/".toRegex()).dropLastWhile { it.isEmpty() }[0] else it }
        } catch (e: Exception) {
            ""
        }
    }

    private fun getUserNameByUrl(url: String): String {
        return try {
            url.split(".youtube.com/user/".toRegex()).dropLastWhile { it.isEmpty() }[1].let { if (it.contains("/")) it.split("/".toRegex()).dropLastWhile { it.isEmpty() }[0] else it }
        } catch (e: Exception) {
            ""
        }
    }
}
