package it.com.cytanor.data.store.remote.api

import android.content.Context
import io.reactivex.schedulers.Schedulers
import it.com.cytanor.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API services against the api_base_url setting. The services return raw JSON, so Gson
 * needs no type or date settings. Every call runs on the io scheduler, never on the caller's thread.
 */
class ServiceGenerator(context: Context) {

    private val httpClient = OkHttpClient()

    private val retrofit = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    /**
     * With authIds ("userId|uid") every call sends them in the Authorization header, so the server
     * knows the user; an empty value sends none.
     */
    fun <S> getService(serviceClass: Class<S>, authIds: String? = null): S {
        if (authIds.isNullOrEmpty()) {
            return retrofit.create(serviceClass)
        }
        // The derived client shares the connection pool and threads of the plain one.
        val client = httpClient.newBuilder()
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("Authorization", authIds).build())
                }
                .build()
        return retrofit.newBuilder().client(client).build().create(serviceClass)
    }
}
