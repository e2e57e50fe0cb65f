/*
 * Retrofit declaration posting a reward JSON body and emitting the server's JSON reply.
 */
package it.com.cytanor.data.store.remote.api.service

import com.google.gson.JsonObject

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface RewardService {

    @POST("reward")
    fun add(@Body json : JsonObject): Single<JsonObject>
}
