/*
 * Retrofit declarations for user registration, lookup and updates. A user is fetched by the string
 * uId, but every update path uses the numeric userId. Completable calls report only success or
 * failure, while the others emit raw Gson trees.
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

interface UserService {

    @POST("user")
    fun register(@Body json: JsonObject): Single<JsonObject>

    @GET("user/{uId}")
    fun getByUid(@Path("uId") uId: String): Single<JsonObject>

    @PUT("user/{userId}/lastAccess")
    fun updateLastAccess(@Path("userId") userId: Long, @Body json: JsonObject): Single<JsonObject>

    @PUT("user/{userId}/deviceToken")
    fun updateDeviceToken(@Path("userId") userId: Long, @Body json: JsonObject): Completable

    @GET("user/subscribers/channel/{channelId}")
    fun getSubscribersFromChannel(
            @Path("channelId") channelId: Long,
            @Query("page") page: Int
    ): Single<JsonArray>

    @GET("user/{userId}/interests")
    fun getInterests(@Path("userId") userId: Long): Single<JsonArray>

    /**
     * Takes a JSON array body rather than an object and returns no content.
     */
    @PUT("user/{userId}/interests/save")
    fun saveInterests(@Path("userId") userId: Long, @Body json: JsonArray): Completable

    /**
     * Carries no id in the path; everything is sent in the body.
     */
    @PUT("user/unsubscriptions/save")
    fun updateUnsubscriptions(@Body json: JsonObject): Completable
}
