/*
 * Declares sign-in with a social credential, which emits a Boolean, and a sign-out that only
 * completes.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.domain.dto.SocialCredential

interface AuthRepository {

    fun signInWithGoogle(socialCredential : SocialCredential<Any>) : Single<Boolean>

    fun signOut() : Completable

}
