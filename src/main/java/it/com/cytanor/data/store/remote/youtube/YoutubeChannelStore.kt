/*
 * Wraps YouTube Data API calls for reading channels, checking subscriptions, finding a channel's
 * top search video and liking a video, each as an RxJava Single or Completable. Every public
 * method builds a new YouTube client from the credential's authCredential, used as the
 * HttpRequestInitializer, plus the stored rootUrl. It then runs one blocking request on the
 * subscribing thread and maps the response to a domain value. Errors pass through
 * checkExceptionType before reaching onError, except in rateVideo, which logs them and completes.
 * Besides rootUrl, no state is kept between calls.
 */
package it.com.cytanor.data.store.remote.youtube

import android.text.TextUtils

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.ChannelListResponse

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.data.exception.QuotaExceededException
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel

import timber.log.Timber

/**
 * rootUrl is given to every client built here, so all requests go to that base address.
 */
class YoutubeChannelStore(private val rootUrl: String) {

    // A 403 from the API is reported as an exhausted quota
    private fun checkExceptionType(e: Exception): Exception {
        return if (e is GoogleJsonResponseException && e.statusCode == 403) {
            QuotaExceededException()
        } else {
            // Any other exception, including a JSON error with another status, is passed on
            // unchanged.
            e
        }
    }

    fun getMyChannel(socialCredential: SocialCredential<*>): Single<YoutubeChannel> {
        return Single.create { e ->
            try {

                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()
                // setMine(true) asks for the channels of the user behind the credential, with the
                // snippet and status parts.
                val listResponse = youtube.channels().list("snippet,status").setMine(true).execute()

                val items = listResponse.items

                // When the response has no items, this default YoutubeChannel is still emitted as
                // a success, not as an error.
                val myChannel = YoutubeChannel()

                if (items != null && !items.isEmpty()) {
                    // Only the first item is read; any further items are ignored.
                    val item = items[0]
                    myChannel.id = item.id
                    myChannel.title = item.snippet.title
                    myChannel.description = item.snippet.description
                    // A missing snippet, thumbnails, medium thumbnail or status would throw here,
                    // and that exception reaches onError through the catch.
                    myChannel.imageUrl = item.snippet.thumbnails.medium.url
                    myChannel.setStatus(item.status.privacyStatus)
                }

                e.onSuccess(myChannel)

            } catch (ex: Exception) {
                e.onError(checkExceptionType(ex))
            }
        }
    }

    fun getChannel(socialCredential: SocialCredential<*>?, channelId: String, userName: String = ""): Single<YoutubeChannel> {
        return Single.create { e ->
            try {

                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential?.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()

                var listResponse: ChannelListResponse? = null
                // channelId takes precedence over userName. If both are empty, no request is sent
                // and listResponse stays null.
                if (!TextUtils.isEmpty(channelId)) {
                    listResponse = youtube.channels().list("snippet,status")
                            .setId(channelId)
                            .execute()
                } else if (!TextUtils.isEmpty(userName)) {
                    listResponse = youtube.channels().list("snippet,status")
                            .setForUsername(userName)
                            .execute()
                }

                // With no request or no items, an empty YoutubeChannel is emitted as a success.
                val foundChannel = YoutubeChannel()

                if (listResponse != null) {
                    val items = listResponse.items

                    if (items != null && !items.isEmpty()) {
                        val item = items[0]
                        foundChannel.id = item.id
                        foundChannel.title = item.snippet.title
                        foundChannel.description = item.snippet.description
                        foundChannel.imageUrl = item.snippet.thumbnails.medium.url
                        foundChannel.setStatus(item.status.privacyStatus)
                    }
                }

                e.onSuccess(foundChannel)

            } catch (ex: Exception) {
                e.onError(checkExceptionType(ex))
            }
        }
    }

    fun isSubscribed(socialCredential: SocialCredential<Any>, channelId: String): Single<Boolean> {
        return Single.create { e ->
            try {
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()
                // Only the id part and one result are requested, because the answer depends on
                // pageInfo.totalResults, not on the items.
                val listResponse = youtube.subscriptions()
                        .list("id")
                        .setMine(true)
                        .setMaxResults(1)
                        .setForChannelId(channelId)
                        .execute()

                if (listResponse != null) {
                    // A total above zero means the user has a subscription to channelId, for
                    // example 1 gives true and 0 gives false.
                    e.onSuccess(listResponse.pageInfo.totalResults.toInt() > 0)
                } else {
                    e.onSuccess(false)
                }

            } catch (ex: Exception) {
                e.onError(checkExceptionType(ex))
            }
        }
    }

    fun checkNumUnsubscriptions(socialCredential: SocialCredential<*>, channelsIds: List<String>): Single<Int> {
        return Single.create { emitter ->
            try {
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()

                // The ids are joined with commas for forChannelId, so ["a", "b", "c"] becomes
                // "a,b,c". An empty list yields an empty string.
                val channelsToSearch = StringBuilder()
                for (singleId in channelsIds) {
                    if (channelsToSearch.isNotEmpty()) {
                        channelsToSearch.append(",")
                    }

                    channelsToSearch.append(singleId)
                }

                val result = youtube.subscriptions().list("id")
                        .setMine(true)
                        .setMaxResults(1)
                        .setForChannelId(channelsToSearch.toString())
                        .execute()

                if (result != null) {
                    // The count of channels without a subscription is the number of ids minus the
                    // matching subscriptions. For example, 3 ids with 2 subscriptions gives 1. A
                    // negative result is clamped to 0.
                    val unsubscriptions = channelsIds.size - result.pageInfo.totalResults!!.toInt()
                    emitter.onSuccess(
                            if (unsubscriptions > 0) unsubscriptions else 0
                    )
                }

                // This value only becomes the result when result is null. After an earlier
                // onSuccess, a Single emitter drops this second value.
                emitter.onSuccess(0)

            } catch (exception: Exception) {
                emitter.onError(checkExceptionType(exception))
            }
        }
    }

    fun getLastVideoIdByChannel(socialCredential: SocialCredential<Any>, channelId: String): Single<String> {
        return Single.create { e ->
            try {
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()
                // The search is ordered by relevance and limited to one video, so the id returned
                // is the channel's most relevant video in the search results.
                val listResponse = youtube.search()
                        .list("id")
                        .setChannelId(channelId)
                        .setMaxResults(1)
                        .setOrder("relevance")
                        .setType("video")
                        .execute()

                // An empty string is emitted when the search returns no items.
                var videoIdFound = ""

                if (listResponse != null) {
                    val items = listResponse.items

                    if (items != null && !items.isEmpty()) {
                        val item = items[0]
                        val id = item.id
                        videoIdFound = id.videoId
                    }
                }

                e.onSuccess(videoIdFound)
            } catch (ex: Exception) {
                e.onError(checkExceptionType(ex))
            }
        }
    }

    fun rateVideo(socialCredential: SocialCredential<Any>, videoId: String): Completable {
        return Completable.create { e ->
            try {
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                val youtube = YouTube.Builder(transport, jsonFactory, socialCredential.authCredential as HttpRequestInitializer).setRootUrl(rootUrl).build()
                // Sends a "like" rating for videoId as the user behind the credential.
                youtube.videos().rate(videoId, "like").execute()
                Timber.i("Video liked!")
                e.onComplete()
            } catch (ex: Exception) {
                // A failure is only logged, and the Completable still completes. Subscribers
                // therefore see the same outcome whether or not the rating succeeded, and no quota
                // mapping is applied here.
                Timber.e(ex, ex.message)
                e.onComplete()
            }

        }
    }
}
