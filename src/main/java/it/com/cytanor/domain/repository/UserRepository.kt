/*
 * Declares user and session access in RxJava types: registration, device and auth tokens, session
 * recovery, the current user, interests, last access and per-key hint checks. Writes return
 * Completable, and reads return Single.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.domain.dto.User

interface UserRepository {

    fun register() : Single<User>

    fun updateDeviceToken(deviceToken: String) : Completable

    fun getSubscribersFromChannel(channelId: Long, page: Int) : Single<List<User>>

    fun recoverSession() : Single<Boolean>

    fun persistToken(token : String) : Completable

    fun checkToken() : Completable

    fun getCurrentUser() : Single<User>

    /**
     * Interests are Int ids held in a Set, so duplicate ids collapse to one.
     */
    fun saveInterests(interestsIds : Set<Int>) : Completable

    fun getInterests() : Single<Set<Int>>

    fun updateLastAccess() : Completable

    fun checkSawHint(hintKey: String) : Single<Boolean>

}
