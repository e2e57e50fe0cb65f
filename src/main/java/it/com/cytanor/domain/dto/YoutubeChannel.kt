/*
 * Holds a channel's id, title, description and image URL. Status can only be written, and is read
 * solely through isPublic.
 */
package it.com.cytanor.domain.dto

class YoutubeChannel {

    var id = ""
    var title: String? = null
    var description: String? = null
    var imageUrl: String? = null
    private var status: String? = null

    fun setStatus(status: String) {
        this.status = status
    }

    val isPublic: Boolean
        get() = status != null && status == "public"

}
