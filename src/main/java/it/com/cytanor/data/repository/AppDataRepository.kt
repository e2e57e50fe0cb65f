/*
 * Serves app-level data: remote app info, topic subscriptions and boolean preferences. getAppInfo
 * checks connectivity first and fails fast when offline. Otherwise it calls the app service, built
 * without auth ids, and maps the reply's fields into AppInfo. Topic subscription goes straight to
 * the Firebase store, and preference reads and writes wrap the local helper in Rx types.
 */
package it.com.cytanor.data.repository

import io.reactivex.Completable
import io.reactivex.Single
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.AppService
import it.com.cytanor.data.store.remote.firebase.FirebaseAppStore
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.AppInfo
import it.com.cytanor.domain.repository.AppRepository

class AppDataRepository(private val connectionStatus: ConnectionStatus,
                        private val serviceGenerator: ServiceGenerator,
                        private val firebaseAppStore: FirebaseAppStore,
                        private val preferencesHelper: PreferencesHelper
) : DataRepository(), AppRepository {

    override fun getAppInfo(languageId: Int): Single<AppInfo> {
        return if (connectionStatus.isOffline()) getNoInternetError()
        else serviceGenerator.getService(AppService::class.java)
                .getAppInfo(languageId, Constants.APP_ID)
                .map {
                    // A missing field yields a null lookup, so the conversion throws and the
                    // Single emits that error.
                    AppInfo(it["LatestVersion"].asInt,
                            it["UnderMaintenance"].asBoolean,
                            it["MaintenanceMessage"].asString)
                }
    }

    override fun subscribeToTopic(topic: String): Completable {
        return firebaseAppStore.subscribeToTopic(topic)
    }

    /**
     * The preference is read when this method is called, not when the Single is subscribed.
     */
    override fun getBooleanPreference(prefKey: String): Single<Boolean> = Single.just(preferencesHelper.getBoolean(prefKey))

    /**
     * Unlike the read, the write runs on subscribe, and a helper exception becomes onError instead
     * of being thrown.
     */
    override fun putBooleanPreference(prefKey: String, value: Boolean) = Completable.create {
        try {
            preferencesHelper.putBoolean(prefKey, value)
            it.onComplete()
        } catch (e: Exception) {
            it.onError(e)
        }
    }
}
