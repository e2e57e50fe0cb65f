/*
 * Retrofit declaration fetching all FAQ entries for a language as a raw Gson array.
 */
package it.com.cytanor.data.store.remote.api.service

import com.google.gson.JsonArray

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface FaqService {

    @GET("faq")
    fun getAll(@Query("languageId") languageId: Int): Single<JsonArray>
}
