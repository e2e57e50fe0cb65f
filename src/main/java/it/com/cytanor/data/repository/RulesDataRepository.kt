/*
 * Fetches the rules for one language as a list of Rule objects. Connectivity is checked first.
 * When online, the remote rules service is called, authenticated with the session's auth ids, and
 * the JSON array it returns is mapped element by element into Rule values.
 */
package it.com.cytanor.data.repository

import io.reactivex.Single
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.RulesService
import it.com.cytanor.domain.dto.Rule
import it.com.cytanor.domain.repository.RulesRepository

class RulesDataRepository(
    private val connectionStatus: ConnectionStatus,
    private val serviceGenerator: ServiceGenerator,
    private val sessionDataRepository: SessionDataRepository) : DataRepository(), RulesRepository {

    override fun getAll(languageId: Int): Single<List<Rule>> {
        if (connectionStatus.isOffline()) {
            return getNoInternetError()
        }
        return serviceGenerator.getService(RulesService::class.java, sessionDataRepository.getAuthIds())
            .getAll(languageId)
            .map { rulesJson ->
                val output = ArrayList<Rule>()
                rulesJson.forEach {
                    // Each element must be a JSON object with RuleId and Description. A missing
                    // key or a wrong type throws inside map, and the Single then emits that as an
                    // error.
                    it.asJsonObject.let { item ->
                        val id = item.get("RuleId").asInt
                        val description = item.get("Description").asString
                        output.add(Rule(id, description))
                    }
                }

                return@map output
            }
    }

}
