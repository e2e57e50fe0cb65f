/*
 * Declares loading every category for one language id as a single list.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Single

import it.com.cytanor.domain.dto.Category

interface CategoryRepository {

    fun getAll(languageId : Int) : Single<List<Category>>

}
