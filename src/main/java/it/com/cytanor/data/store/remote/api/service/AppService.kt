/*
 * Retrofit declaration of the app-info request; the Single emits the raw Gson object for callers
 * to parse.
 */
package it.com.cytanor.data.store.remote.api.service

import com.google.gson.JsonObject

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface AppService {
    @GET("appInfo")
    fun getAppInfo(
            @Query("languageId") languageId: Int,
            @Query("appId") appId: Int
    ): Single<JsonObject>
}
