/*
 * Links the Firebase signed-in account, a remote user service and local storage to load, register
 * and update the current user. Most network calls check connectivity first and return an error
 * stream when offline. They then build the service with or without the session's auth ids, parse
 * the JSON reply into a User and hand it to the session repository. recoverSession, register and
 * getCurrentUser persist the parsed user before chaining getInterests, because that call reads the
 * session user and fails without one. A device token waits in preferences until checkToken sends
 * it, and a last-access reply can post credit and reward events on the event bus.
 */
package it.com.cytanor.data.repository

import android.os.Build
import android.text.TextUtils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.common.DateFormatter
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.exception.NoUserLoggedInException
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.UserService
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.common.eventbus.RewardEarned
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.repository.UserRepository

import java.lang.reflect.Modifier

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class UserDataRepository(private val connectionStatus: ConnectionStatus,
                         private val serviceGenerator: ServiceGenerator,
                         private val sessionDataRepository: SessionDataRepository,
                         private val preferencesHelper: PreferencesHelper): DataRepository(), UserRepository {

    //<editor-fold desc="initialization">
    override fun recoverSession(): Single<Boolean> {
        // Emits false, not an error, when Firebase has no signed-in account; true only after both
        // the user lookup and the interests fetch succeed.
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else {
            val firebaseUser: FirebaseUser = FirebaseAuth.getInstance().currentUser ?: return Single.just(false)
            // The lookup by uid runs unauthenticated, since the session holds no user yet.
            return getService(authenticated = false)
                    .getByUid(firebaseUser.uid)
                    .map { json: JsonObject ->
                        val user = parseFromJson(json)
                        // The uid comes from Firebase because parseFromJson does not read one from
                        // the reply.
                        user.uid = firebaseUser.uid
                        // Must run before getInterests in the next step, which errors with no
                        // session user.
                        sessionDataRepository.persistUser(user)
                        true
                    }
                    .flatMap { getInterests() }
                    .map { true }
        }
    }

    /**
     * Creates the server-side user from the Firebase profile, then loads interests so the emitted
     * session user carries them.
     */
    override fun register(): Single<User> {
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else {
            // Errors with the no-user error when Firebase has no signed-in account.
            val firebaseUser = parseFromFirebaseUser() ?: return getNoUserLoggedInError()
            val body = JsonObject()
            body.addProperty("uid",firebaseUser.uid)
            body.addProperty("name", firebaseUser.name)
            body.addProperty("email",firebaseUser.email)
            body.addProperty("photoUrl",firebaseUser.photoUrl)
            return getService(authenticated = false)
                    .register(body)
                    .map { json ->
                        val user = parseFromJson(json)
                        user.uid = firebaseUser.uid
                        sessionDataRepository.persistUser(user)
                        user
                    }
                    .flatMap { getInterests() }
                    .map { sessionDataRepository.user }
        }
    }
    //</editor-fold>

    //<editor-fold desc="app access">
    override fun updateLastAccess(): Completable {
        // Reports device details to the server and, when the reply carries a reward, updates the
        // cached credits and posts events.
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else if (sessionDataRepository.user == null) {
            Completable.error(NoUserLoggedInException())
        } else {
            // Builds "manufacturer model release codename", where the codename is the name of the
            // first static VERSION_CODES field whose int value equals the running SDK_INT; if none
            // matches, the string ends in "null".
            val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE} ${Build.VERSION_CODES::class.java.fields.firstOrNull { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name}"
            val body = JsonObject()
            body.addProperty("appVersion", 4)
            body.addProperty("deviceInfo", deviceInfo)
            return getService(authenticated = true)
                    .updateLastAccess(sessionDataRepository.user!!.userId, body)
                    .flatMapCompletable { json ->
                        val typeId = json["TypeId"].asInt
                        // A TypeId of zero or below means no reward, so credits stay as cached and
                        // no events are posted.
                        if (typeId > 0) {
                            val credits = json["UserCredits"].asInt
                            sessionDataRepository.user!!.credits = credits
                            // Credits are written to the session user before posting, so
                            // subscribers that read the session see the new value.
                            EventBus.getDefault().post(UserCreditsChanged(credits))
                            EventBus.getDefault().post(RewardEarned(typeId, json["Credits"].asInt))
                        }
                        Completable.complete()
                    }
        }
    }
    //</editor-fold>

    //<editor-fold desc="devices">
    override fun persistToken(token: String): Completable {
        // Only stores the token locally; nothing is sent until checkToken runs.
        return Completable.fromAction {
            preferencesHelper.putString(Constants.PREF_KEY_DEVICE_TOKEN, token)
            Timber.i("persistToken: success")
        }
    }

    override fun checkToken(): Completable {
        val token = preferencesHelper.getString(Constants.PREF_KEY_DEVICE_TOKEN)
        // TextUtils.isEmpty covers both a missing (null) and an empty token, so the later !! is
        // reached only with text.
        return if (!TextUtils.isEmpty(token)) {
            updateDeviceToken(token!!).doOnComplete {
                Timber.i("saved token: success")
                // The token is removed only after the update completes, so a failed send leaves it
                // stored for the next checkToken.
                preferencesHelper.remove(Constants.PREF_KEY_DEVICE_TOKEN)
            }
        } else {
            Completable.complete()
        }
    }

    /**
     * Completes or fails with the service's own result; unlike updateLastAccess, nothing from the
     * reply is used.
     */
    override fun updateDeviceToken(deviceToken: String): Completable {
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else if (sessionDataRepository.user == null) {
            Completable.error(NoUserLoggedInException())
        } else {
            val body = JsonObject()
            body.addProperty("deviceToken", deviceToken)
            return getService(authenticated = true).updateDeviceToken(sessionDataRepository.user!!.userId, body)
        }
    }
    //</editor-fold>

    //<editor-fold desc="hints">
    override fun checkSawHint(hintKey: String): Single<Boolean> {
        // Emits false on the first call for a key and records it, then true on every later call,
        // so a hint shows once.
        return if (!preferencesHelper.getBoolean(hintKey)) {
            preferencesHelper.putBoolean(hintKey, true)
            Single.just(false)
        } else {
            Single.just(true)
        }
    }
    //</editor-fold>

    //<editor-fold desc="singlecall">
    override fun getCurrentUser(): Single<User> {
        // Offline is checked before the cache, so even a cached user is not returned while
        // offline.
        if (connectionStatus.isOffline()) {
            return getNoInternetError()
        }
        val loggedInUser = sessionDataRepository.user
        // A cached session user is returned without any network call.
        if (loggedInUser != null) {
            return Single.just(loggedInUser)
        }
        val authUser = FirebaseAuth.getInstance().currentUser
        return if (authUser != null) {
            // Without a session user but with a Firebase account, it rebuilds the session the same
            // way recoverSession does.
            getService(authenticated = false)
                    .getByUid(authUser.uid)
                    .map { json ->
                        val user = parseFromJson(json)
                        user.uid = authUser.uid
                        sessionDataRepository.persistUser(user)
                        user
                    }
                    .flatMap { getInterests() }
                    .map { sessionDataRepository.user }
        } else {
            getNoUserLoggedInError()
        }
    }
    //</editor-fold>

    //<editor-fold desc="interests">
    override fun getInterests(): Single<Set<Int>> {
        // Fetches interest ids for the session user and stores them on that user before emitting.
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else if (sessionDataRepository.user == null) {
            getNoUserLoggedInError()
        } else {
            val service = getService(authenticated = true)
            service.getInterests(sessionDataRepository.user!!.userId).map { json ->
                val interests = HashSet<Int>()
                // The HashSet drops duplicate ids, so a reply such as [3, 5, 3] yields {3, 5}.
                json.forEach { interests.add(it.asInt) }
                persistInterests(interests)
                interests
            }
        }
    }

    /**
     * Sends the full set of ids as a JSON array; the local copy is updated only after the server
     * call completes.
     */
    override fun saveInterests(interestsIds: Set<Int>): Completable {
        return if (connectionStatus.isOffline()) {
            Completable.error(NoInternetException())
        } else {
            val serverFormat = JsonArray()
            interestsIds.forEach { interestId ->
                serverFormat.add(interestId)
            }
            getService(authenticated = true)
                    .saveInterests(sessionDataRepository.user!!.userId, serverFormat)
                    .doOnComplete { persistInterests(interestsIds) }
        }
    }
    //</editor-fold>

    //<editor-fold desc="subscribers">
    override fun getSubscribersFromChannel(channelId: Long, page: Int): Single<List<User>> {
        // Fetches one page of a channel's subscribers and parses each array element as a user
        // object.
        return if (connectionStatus.isOffline()) {
            getNoInternetError()
        } else {
            getService(authenticated = true)
                    .getSubscribersFromChannel(channelId, page)
                    .map { json ->
                        val subscribers = ArrayList<User>()
                        json.forEach { elem -> subscribers.add(parseFromJson(json = elem.asJsonObject)) }
                        subscribers
                    }
        }
    }
    //</editor-fold>

    //<editor-fold desc="shared">
    private fun getService(authenticated: Boolean): UserService {
        // The authenticated variant passes the session's auth ids to the service generator; the
        // other builds a service without them.
        return if (authenticated) {
            serviceGenerator.getService(UserService::class.java, sessionDataRepository.getAuthIds())
        } else {
            serviceGenerator.getService(UserService::class.java)
        }
    }

    /**
     * Builds a User from the Firebase profile, or returns null when nobody is signed in.
     */
    private fun parseFromFirebaseUser(): User? {
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            val user = User()
            user.uid = firebaseUser.uid
            user.name = firebaseUser.displayName
            user.email = firebaseUser.email
            // photoUrl stays unset when Firebase has no photo.
            firebaseUser.photoUrl?.let {
                user.photoUrl = it.toString()
            }
            return user
        }
        return null
    }

    /**
     * Maps server field names to User; uid is not in the reply and is set by callers.
     */
    private fun parseFromJson(json: JsonObject): User {
        val user = User()
        user.userId = json["UserId"].asLong
        user.name = json["Name"].asString
        // A JSON null email becomes an empty string instead of being read as a string.
        user.email = if (json["Email"].isJsonNull) "" else json["Email"].asString
        user.photoUrl = json["PhotoUrl"].asString
        user.credits = json["Credits"].asInt
        // The server sends Active, which is inverted into isInactive.
        user.isInactive = !json["Active"].asBoolean
        // SubscribedAt is read only when the key is present, as in subscriber lists.
        if (json.has("SubscribedAt")) {
            user.subscribedAt = DateFormatter.parseToCalendar(json["SubscribedAt"].asString)
        }
        return user
    }

    /**
     * Writes the set to the session user and persists the whole user, so the stored user and the
     * cached one stay matched.
     */
    private fun persistInterests(interests: Set<Int>) {
        sessionDataRepository.user!!.interests = interests
        sessionDataRepository.persistUser(sessionDataRepository.user!!)
    }
    //</editor-fold>

}
