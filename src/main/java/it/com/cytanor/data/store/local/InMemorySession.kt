/*
 * Holds the signed-in user in memory; reset clears it.
 */
package it.com.cytanor.data.store.local

import it.com.cytanor.domain.dto.User

class InMemorySession {

    var currentUser: User? = null

    fun reset() {
        currentUser = null
    }
}
