/*
 * Mutable holder for a user's profile, credits, interest ids, inactive flag and subscription time.
 */
package it.com.cytanor.domain.dto

import java.util.Calendar

class User {

    var userId: Long = 0
    var uid: String? = null   // a missing or empty value is read as ""
        get() {
            if ((field != null) && (!field!!.isEmpty()))
                return field
            else {
                // Stores "" back into the field, so this getter never returns null.
                field = ""
                return field
            }
        }
    var name: String? = null
    var email: String? = null
    var photoUrl: String? = null
    var credits: Int = 0
    var interests: Set<Int>? = null
    var isInactive: Boolean = false
    var subscribedAt: Calendar? = null
}
