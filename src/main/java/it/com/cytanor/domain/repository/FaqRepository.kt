/*
 * Declares loading every FAQ entry for one language id as a single list.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Single

import it.com.cytanor.domain.dto.Faq

interface FaqRepository {

    fun getAll(languageId: Int): Single<List<Faq>>

}
