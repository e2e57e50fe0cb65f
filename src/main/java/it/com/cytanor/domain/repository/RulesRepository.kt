/*
 * Declares loading every rule for one language id as a single list.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Single

import it.com.cytanor.domain.dto.Rule

interface RulesRepository {

    fun getAll(languageId: Int): Single<List<Rule>>

}
