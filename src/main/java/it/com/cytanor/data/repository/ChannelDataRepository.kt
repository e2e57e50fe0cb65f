/*
 * Provides channel data by sending each request either to a REST channel service or to a YouTube
 * store that works with the user's Google credential. Every public method first checks
 * connectivity and returns a NoInternetException error when offline. Server JSON becomes Channel
 * objects through one shared parser, and write calls send JSON bodies built by hand. The session
 * user supplies ids, the email for the Google account and the stored credit total.
 * checkSubscribedLastChannels throttles itself with a timestamp kept in preferences.
 */
package it.com.cytanor.data.repository

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.ChannelService
import it.com.cytanor.data.store.remote.api.service.UserService
import it.com.cytanor.data.store.remote.youtube.YoutubeChannelStore
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.domain.repository.ChannelRepository

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class ChannelDataRepository(
        private val connectionStatus: ConnectionStatus,
        private val serviceGenerator: ServiceGenerator,
        private val sessionDataRepository: SessionDataRepository,
        private val youtubeChannelStore: YoutubeChannelStore,
        private val preferencesHelper: PreferencesHelper
) : DataRepository(), ChannelRepository {

    /**
     * Built again on every access from the session's current auth ids, so each request uses
     * whatever ids the session holds at call time.
     */
    private val service: ChannelService
        get() = serviceGenerator.getService(ChannelService::class.java, sessionDataRepository.getAuthIds())


    /**
     * Selects the session user's account on the Google credential before the credential is handed
     * to the store.
     */
    override fun getMyYoutubeChannel(socialCredential: SocialCredential<Any>): Single<YoutubeChannel> {
        if (connectionStatus.isOffline()) {
            return getNoInternetError()
        }

        setAccountName(socialCredential)

        return youtubeChannelStore.getMyChannel(socialCredential)
    }

    /**
     * Selects the account the same way as getMyYoutubeChannel, then passes both identifiers
     * through to the store unchanged.
     */
    override fun getYoutubeChannel(socialCredential: SocialCredential<Any>, channelId: String, userName: String): Single<YoutubeChannel> {
        if (connectionStatus.isOffline())
            return getNoInternetError()

        setAccountName(socialCredential)

        return youtubeChannelStore.getChannel(socialCredential, channelId, userName)
    }

    override fun getByUser(userId: Long, languageId: Int): Single<List<Channel>> {
        if (connectionStatus.isOffline()) {
            return getNoInternetError()
        }
        var ownerId: Long = userId

        // 0 means the logged-in user. With no session user, the call fails with
        // getNoUserLoggedInError() and sends no request.
        if (ownerId == 0L) {
            val user = sessionDataRepository.user
            ownerId = user?.userId ?: return getNoUserLoggedInError()
        }

        // Each array element goes through parseFromJson. An empty array gives an empty list. An
        // element that is not an object makes asJsonObject throw inside map, so the Single fails.
        return service.getByUser(ownerId, languageId)
                .map { jsonArray: JsonArray ->
                    val channels = ArrayList<Channel>()
                    for (jsonElement in jsonArray) {
                        val jsonObject = jsonElement.asJsonObject
                        channels.add(parseFromJson(jsonObject))
                    }
                    channels
                }
    }

    /**
     * Parses the single object returned for this id with the shared parser.
     */
    override fun getById(channelId: Long, languageId: Int): Single<Channel> {
        return if (connectionStatus.isOffline())
            getNoInternetError()
        else service.getById(channelId, languageId)
                .map { jsonObject: JsonObject -> parseFromJson(jsonObject) }
    }

    /**
     * Looks the channel up by its external id instead of the numeric id, and parses it the same
     * way.
     */
    override fun getByExternalId(externalChannelId: String, languageId: Int): Single<Channel> {
        return if (connectionStatus.isOffline())
            getNoInternetError()
        else service.getByExternalId(externalChannelId, languageId)
                .map { jsonObject: JsonObject -> parseFromJson(jsonObject) }
    }

    /**
     * Needs a session user, because the request is made for that user's id.
     */
    override fun getChannelToDiscover(languageId: Int): Single<Channel> {
        if (connectionStatus.isOffline())
            return getNoInternetError()

        return if (sessionDataRepository.user != null) {
            val user = sessionDataRepository.user

            service.getChannelToDiscover(user!!.userId, languageId)
                    .map { jsonObject: JsonObject ->
                        val channel = Channel()
                        channel.id = jsonObject["ChannelId"].asLong
                        channel.externalId = jsonObject["ExternalId"].asString
                        channel.title = jsonObject["Title"].asString
                        channel.imageUrl = jsonObject["ImageUrl"].asString
                        val category = jsonObject["Category"].asJsonObject
                        channel.category = Category(category["CategoryId"].asInt, category["Name"].asString)
                        channel
                    }
        } else {
            getNoUserLoggedInError()
        }
    }

    override fun create(channel: Channel): Single<Channel> {
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else {
            val user = sessionDataRepository.user
            val userId = user?.userId

            val jsonObject = JsonObject()
            jsonObject.addProperty("languageId", channel.languageId)
            // When the channel has no category, categoryId 1 is sent.
            jsonObject.addProperty("categoryId", if (channel.category != null) channel.category?.categoryId else 1)
            jsonObject.addProperty("userId", userId)
            jsonObject.addProperty("externalId", channel.externalId)
            jsonObject.addProperty("title", channel.title)
            jsonObject.addProperty("imageUrl", channel.imageUrl)
            jsonObject.addProperty("subsValue", channel.subsValue)

            // The response supplies only the new ChannelId. The same channel instance passed in
            // gets that id and the session user id, and is returned.
            service.create(jsonObject)
                    .map { jsonObjectResponse: JsonObject ->
                        channel.id = jsonObjectResponse["ChannelId"].asLong
                        channel.userId = userId!!
                        channel
                    }
        }
    }

    /**
     * Sends only language, category, status, title and subsValue, addressed by the channel's
     * existing id.
     */
    override fun update(channel: Channel): Completable {
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else {
            val jsonObject = JsonObject()
            jsonObject.addProperty("languageId", channel.languageId)
            jsonObject.addProperty("categoryId", channel.category?.categoryId)
            jsonObject.addProperty("statusId", channel.statusId)
            jsonObject.addProperty("title", channel.title)
            jsonObject.addProperty("subsValue", channel.subsValue)

            service.update(channel.id, jsonObject)
        }
    }

    /**
     * The body carries the session user id and the app's fixed id.
     */
    override fun confirmSubscription(channelId: Long): Completable {
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else {
            val jsonObject = JsonObject()

            val user = sessionDataRepository.user
            jsonObject.addProperty("userId", user?.userId)
            jsonObject.addProperty("appId", Constants.APP_ID)

            service.confirmSubscription(channelId, jsonObject)
                    .flatMapCompletable { resultJson: JsonObject ->
                        // User credits changed
                        val userCredits = resultJson["Credits"].asInt
                        val sessionUser = sessionDataRepository.user
                        sessionUser?.credits = userCredits
                        // Notify the changes to eventBus
                        // Posted on the default EventBus, so any registered subscriber gets the
                        // new credit total.
                        EventBus.getDefault().post(UserCreditsChanged(userCredits))
                        Timber.i("Subscribed on API")
                        // The Completable finishes only after the credits are stored and the event
                        // is posted.
                        Completable.complete()
                    }
        }
    }

    /**
     * Sends only the session user id for the skipped channel, and completes when the service call
     * does.
     */
    override fun skip(channelId: Long): Completable {
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else {
            val jsonObject = JsonObject()

            val user = sessionDataRepository.user
            jsonObject.addProperty("userId", user?.userId)

            service.skip(channelId, jsonObject)
        }
    }

    /**
     * Category, time window and page go to the server unchanged. Each element is parsed exactly as
     * in getByUser.
     */
    override fun getRankingBySubs(languageId: Int, categoryId: Int, lastHoursQty: Int, page: Int): Single<List<Channel>> {
        return if (connectionStatus.isOffline())
            getNoInternetError()
        else service.getRankingBySubs(languageId, categoryId, lastHoursQty, page)
                .map { jsonArray: JsonArray ->
                    val channels = ArrayList<Channel>()

                    for (jsonElement in jsonArray) {
                        val jsonObject = jsonElement.asJsonObject
                        channels.add(parseFromJson(jsonObject))
                    }

                    channels
                }
    }


    override fun checkSubscribedLastChannels(socialCredential: SocialCredential<Any>): Completable {
        if (connectionStatus.isOffline()) {
            return Completable.error(NoInternetException())
        }

        val lastCheckUnsubscriptions = preferencesHelper.getLong(Constants.PREF_KEY_CHECK_UNSUBSCRIPTIONS)

        // Check at most once per hour
        if (lastCheckUnsubscriptions > 0) {
            val calLastCheck = Calendar.getInstance()
            calLastCheck.timeInMillis = lastCheckUnsubscriptions

            val calNow = Calendar.getInstance()
            val diff = calNow.time.time - calLastCheck.time.time

            val diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS)

            // A negative difference, from a stored time later than now, also falls below 1 and
            // skips the check.
            if (diffHours < 1) {
                return Completable.complete()
            }
        }

        setAccountName(socialCredential)

        // The server lists recently subscribed external channel ids. The YouTube store counts how
        // many of them the user is no longer subscribed to, and that count is sent to the user
        // service.
        return service.getLastSubscribedChannels()
                .flatMap { externalChannelIds -> youtubeChannelStore.checkNumUnsubscriptions(socialCredential, externalChannelIds) }
                .flatMapCompletable { numChannelsUnsubscribed ->
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("numUnsubscriptions", numChannelsUnsubscribed)

                    serviceGenerator.getService(UserService::class.java, sessionDataRepository.getAuthIds())
                            .updateUnsubscriptions(jsonObject)
                }
                .andThen(Completable.fromAction {
                    Timber.i("Unsubscriptions updated")

                    preferencesHelper.putLong(Constants.PREF_KEY_CHECK_UNSUBSCRIPTIONS, Calendar.getInstance().timeInMillis)
                })
    }

    /**
     * Passes the credential on as given, without selecting the session account first.
     */
    override fun isSubscribed(socialCredential: SocialCredential<Any>, channelId: String): Single<Boolean> {
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else {
            youtubeChannelStore.isSubscribed(socialCredential, channelId)
        }
    }


    /**
     * Util functions
     */

    private fun setAccountName(socialCredential: SocialCredential<Any>) {
        // The cast throws ClassCastException if the credential is of any other type.
        val credential = socialCredential.authCredential as GoogleAccountCredential

        // With no session user, the credential keeps whatever account it already had selected.
        if (sessionDataRepository.user != null) {
            val user = sessionDataRepository.user
            credential.selectedAccountName = user?.email
        }

        // Assigns the same object back. The account name was already set on it by reference.
        socialCredential.authCredential = credential
    }

    /**
     * Every key read here except IsSubscribed must be present. A missing key yields null, and the
     * accessor call throws, which fails the Single that is mapping the response.
     */
    private fun parseFromJson(json: JsonObject): Channel {
        // Parse object from json
        val channel = Channel()
        channel.id = json["ChannelId"].asLong
        channel.languageId = json["LanguageId"].asInt
        channel.statusId = json["Status"].asInt
        channel.externalId = json["ExternalId"].asString
        channel.title = json["Title"].asString
        channel.imageUrl = json["ImageUrl"].asString
        // Read as a Short, then widened to Int.
        channel.subsValue = json["SubsValue"].asShort.toInt()
        channel.numSubs = json["NumSubs"].asInt
        channel.numViews = json["NumViews"].asInt
        // The flag is stored inverted: Editable true gives isNotEditable false.
        channel.isNotEditable = !json["Editable"].asBoolean

        val category = json["Category"].asJsonObject
        channel.category = Category(category["CategoryId"].asInt, category["Name"].asString)

        // Only some responses carry this key. When it is absent, isSubscribed keeps the Channel
        // default.
        if (json.has("IsSubscribed")) {
            channel.isSubscribed = json["IsSubscribed"].asBoolean
        }

        return channel
    }

}
