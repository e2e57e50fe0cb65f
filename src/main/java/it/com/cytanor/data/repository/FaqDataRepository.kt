/*
 * Loads the FAQ entries for a language from the remote FAQ service. Offline, it fails at once with
 * NoInternetException. Otherwise the service is built with the session's auth ids, and each array
 * element becomes a Faq from FaqId, Question and Answer, in the order received.
 */
package it.com.cytanor.data.repository

import io.reactivex.Single
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.FaqService
import it.com.cytanor.domain.dto.Faq
import it.com.cytanor.domain.repository.FaqRepository

class FaqDataRepository(private val connectionStatus: ConnectionStatus,
                        private val serviceGenerator: ServiceGenerator,
                        private val sessionDataRepository: SessionDataRepository
) : DataRepository(), FaqRepository {

    override fun getAll(languageId: Int): Single<List<Faq>> {
        return if (connectionStatus.isOffline()) getNoInternetError()
        else serviceGenerator.getService(FaqService::class.java, sessionDataRepository.getAuthIds())
                .getAll(languageId)
                .map {
                    // An empty array yields an empty list rather than an error.
                    mutableListOf<Faq>().apply {
                        for (value in it) {
                            val jsonObject = value.asJsonObject
                            add(Faq(jsonObject["FaqId"].asInt, jsonObject["Question"].asString, jsonObject["Answer"].asString))
                        }
                    }
                }
    }
}
