/*
 * Declares the channel endpoints as Retrofit calls that return RxJava types. Lookups and rankings
 * emit raw Gson trees that callers must parse, while update and skip return Completable and report
 * only success or failure. Path values are placed in the URL and Query values are appended as
 * parameters. Request bodies are prebuilt JsonObjects, so their field names are set by the caller.
 */
package it.com.cytanor.data.store.remote.api.service

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelService {

    @GET("channel/last/subscribed")
    fun getLastSubscribedChannels(): Single<List<String>>

    /**
     * languageId goes in the path, while category, hours window and page go in the query string.
     */
    @GET("channel/ranking/language/{languageId}")
    fun getRankingBySubs(
            @Path("languageId") languageId: Int,
            @Query("categoryId") categoryId: Int,
            @Query("lastHoursQty") lastHoursQty: Int,
            @Query("page") page: Int
    ): Single<JsonArray>

    @GET("channel/discover/{userId}/{languageId}")
    fun getChannelToDiscover(@Path("userId") userId: Long, @Path("languageId") languageId: Int): Single<JsonObject>

    @GET("channel/external/{externalChannelId}/{languageId}")
    fun getByExternalId(@Path("externalChannelId") externalChannelId: String, @Path("languageId") languageId: Int): Single<JsonObject>

    @GET("channel/user/{userId}")
    fun getByUser(@Path("userId") userId: Long, @Query("languageId") languageId: Int): Single<JsonArray>

    @GET("channel/{channelId}/{languageId}")
    fun getById(@Path("channelId") channelId: Long, @Path("languageId") languageId: Int): Single<JsonObject>

    @POST("channel")
    fun create(@Body json: JsonObject): Single<JsonObject>

    @PUT("channel/{channelId}")
    fun update(@Path("channelId") channelId: Long, @Body json: JsonObject): Completable

    /**
     * Unlike skip, this emits the server's reply body.
     */
    @POST("channel/{channelId}/subs/add")
    fun confirmSubscription(@Path("channelId") channelId: Long,
                            @Body json: JsonObject): Single<JsonObject>

    @POST("channel/{channelId}/skip/add")
    fun skip(@Path("channelId") channelId: Long, @Body json: JsonObject): Completable
}
