/*
 * Mutable channel record whose fields all have defaults, so it can be created empty and filled
 * field by field. The companion holds the two status values: 1 for active and 2 for inactive.
 */
package it.com.cytanor.domain.dto

import java.util.Calendar

@Suppress("PropertyName")
class Channel {
    companion object {
        val STATUS_ACTIVE = 1
        val STATUS_INACTIVE = 2
    }

    var id: Long = 0
    var title: String? = null
    var userId: Long = 0
    var externalId: String = ""
    var languageId: Int = 0
    var numViews: Int = 0
    var numSubs: Int = 0
    var subsValue: Int = 0
    var statusId: Int = 0
    var isNotEditable: Boolean = false
    var isSubscribed: Boolean = false
    var youtubeChannel: YoutubeChannel? = null
    var category: Category? = null
    var createdAt: Calendar? = null
    var imageUrl: String? = null

}
