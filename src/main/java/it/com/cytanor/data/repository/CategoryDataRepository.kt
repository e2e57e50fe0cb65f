/*
 * Loads the category list for a language from the remote category service. When offline it returns
 * NoInternetException without making a request. Otherwise the service is built with the session's
 * auth ids, and each array element becomes a Category from its CategoryId and Name fields, in the
 * server's order.
 */
package it.com.cytanor.data.repository

import io.reactivex.Single
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.store.remote.api.ServiceGenerator
import it.com.cytanor.data.store.remote.api.service.CategoryService
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.repository.CategoryRepository

class CategoryDataRepository(private val connectionStatus: ConnectionStatus,
                             private val serviceGenerator: ServiceGenerator,
                             private val sessionDataRepository: SessionDataRepository
) : DataRepository(), CategoryRepository {

    override fun getAll(languageId: Int): Single<List<Category>> {
        return if (connectionStatus.isOffline()) getNoInternetError()
        else serviceGenerator.getService(CategoryService::class.java, sessionDataRepository.getAuthIds())
                .getAll(languageId)
                .map {
                    val list = mutableListOf<Category>()
                    for (value in it) {
                        val jsonObject = value.asJsonObject
                        // An element lacking either field stops the mapping, and the Single
                        // errors.
                        list.add(Category(jsonObject["CategoryId"].asInt, jsonObject["Name"].asString))
                    }
                    list
                }
    }
}
