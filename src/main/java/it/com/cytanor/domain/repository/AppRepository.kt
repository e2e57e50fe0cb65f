/*
 * Declares app-level data access in RxJava types: language-keyed app info and preference reads
 * emit one value, while topic subscription and preference writes only signal completion.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Completable
import io.reactivex.Single

import it.com.cytanor.domain.dto.AppInfo

interface AppRepository {

    fun getAppInfo(languageId : Int) : Single<AppInfo>

    fun subscribeToTopic(topic : String) : Completable

    fun getBooleanPreference(prefKey : String) : Single<Boolean>

    fun putBooleanPreference(prefKey : String, value : Boolean) : Completable

}
