// Stands in for the YouTube Data API v3 (www.googleapis.com/youtube/v3/) as YoutubeChannelStore calls
// it through google-api-services-youtube: channels.list, subscriptions.list, search.list and
// videos.rate, kept in memory on 127.0.0.1. The account is the OAuth token "Bearer token:<email>"
// that the GoogleAuthUtil stand-in hands out. Its host calls do what the phone's YouTube app would:
// give accounts channels and videos, and subscribe an account to a channel.
package server

import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

object YoutubeServer {
    class Channel(val owner: String?, val id: String, var title: String, var description: String, var imageUrl: String,
                  var privacyStatus: String, var username: String?)

    val channels = mutableListOf<Channel>()
    /** channelId to videoId, oldest first. */
    val videos = mutableListOf<Pair<String, String>>()
    /** email to channelId, in the order they were made. */
    val subscriptions = mutableSetOf<Pair<String, String>>()
    /** (email, videoId) to "like" or "dislike". */
    val ratings = mutableMapOf<Pair<String, String>, String>()
    /** When set, every request fails with 403 quotaExceeded. */
    @Volatile var quotaSpent = false
    private var server: HttpServer? = null

    fun start(port: Int = 18081) {
        stop(); reset()
        server = serve(port, this) { ex, q -> route(ex, q) }
    }

    fun stop() { server?.stop(0); server = null }

    @Synchronized fun reset() {
        channels.clear(); videos.clear(); subscriptions.clear(); ratings.clear(); quotaSpent = false
    }

    @Synchronized fun addChannel(ownerEmail: String?, channelId: String, title: String, description: String = "",
                                 imageUrl: String = "", privacyStatus: String = "public", username: String? = null) =
        Channel(ownerEmail, channelId, title, description, imageUrl, privacyStatus, username).also {
            require(channels.none { c -> c.id == channelId }) { "channel $channelId exists" }
            channels += it
        }

    @Synchronized fun addVideo(channelId: String, videoId: String) {
        require(channels.any { it.id == channelId }) { "no channel $channelId" }
        videos += channelId to videoId
    }

    @Synchronized fun subscribe(email: String, channelId: String) {
        require(channels.any { it.id == channelId }) { "no channel $channelId" }
        subscriptions += email to channelId
    }

    @Synchronized fun unsubscribe(email: String, channelId: String) { subscriptions -= email to channelId }

    private fun route(ex: HttpExchange, q: Map<String, String>): JsonElement? {
        if (quotaSpent) throw HttpError(403, "The request cannot be completed because you have exceeded your quota.")
        val auth = ex.requestHeaders.getFirst("Authorization")
        val account = auth?.let { Regex("Bearer token:(.+)").matchEntire(it)?.groupValues?.get(1) ?: throw HttpError(401, "Invalid Credentials") }
        fun me() = account ?: throw HttpError(401, "Login Required")
        val parts = q["part"]?.split(',') ?: if (ex.requestURI.path.endsWith("/rate")) emptyList() else throw HttpError(400, "Required parameter: part")
        val max = q["maxResults"]?.toInt() ?: 5
        val ids = q["id"]?.split(',')
        // Gives no nextPageToken and ignores pageToken, so only the first maxResults items are
        // reachable; the real API returns a nextPageToken while more results remain.
        fun page(items: List<Any>, total: Int = items.size) =
            obj("pageInfo" to obj("totalResults" to total, "resultsPerPage" to max), "items" to items.take(max))

        when ("${ex.requestMethod} ${ex.requestURI.path}") {
            "GET /youtube/v3/channels" -> return page(channels.filter {
                when {
                    q["mine"] == "true" -> it.owner == me()
                    ids != null -> it.id in ids
                    q["forUsername"] != null -> it.username.equals(q["forUsername"], ignoreCase = true)
                    else -> throw HttpError(400, "No filter selected.")
                }
            }.map { c ->
                obj("kind" to "youtube#channel", "id" to c.id).apply {
                    if ("snippet" in parts) add("snippet", obj("title" to c.title, "description" to c.description,
                        "thumbnails" to obj("medium" to obj("url" to c.imageUrl, "width" to 240, "height" to 240))))
                    if ("status" in parts) add("status", obj("privacyStatus" to c.privacyStatus))
                }
            })
            "GET /youtube/v3/subscriptions" -> {
                // Only mine=true is served, unlike the real subscriptions.list, which also filters
                // by channelId, id, mySubscribers or myRecentSubscribers.
                if (q["mine"] != "true") throw HttpError(400, "Only mine=true is served")
                val of = q["forChannelId"]?.split(',')
                return page(subscriptions.filter { it.first == me() && (of == null || it.second in of) }.map { (email, channelId) ->
                    obj("kind" to "youtube#subscription", "id" to "$channelId.${email.hashCode()}").apply {
                        if ("snippet" in parts) add("snippet", obj("resourceId" to obj("kind" to "youtube#channel", "channelId" to channelId)))
                    }
                })
            }
            "GET /youtube/v3/search" -> {
                // Only videos are found and the q search text is ignored; the real search.list
                // also returns channels and playlists unless type=video is given.
                if (q["type"] != null && q["type"] != "video") throw HttpError(400, "Only videos are served")
                val found = videos.filter { q["channelId"] == null || it.first == q["channelId"] }.map { it.second }
                // Relevance, rating and a missing order all sort by like count here, and other
                // real orders such as viewCount or title keep insertion order.
                return page(when (q["order"]) {
                    "date" -> found.asReversed()
                    "rating", "relevance", null -> found.sortedByDescending { v -> ratings.count { it.key.second == v && it.value == "like" } }
                    else -> found
                }.map { obj("kind" to "youtube#searchResult", "id" to obj("kind" to "youtube#video", "videoId" to it)) })
            }
            "POST /youtube/v3/videos/rate" -> {
                val video = q["id"]?.takeIf { v -> videos.any { it.second == v } } ?: throw HttpError(404, "Video not found")
                when (val rating = q["rating"]) {
                    "like", "dislike" -> ratings[me() to video] = rating
                    "none" -> ratings -= me() to video
                    else -> throw HttpError(400, "Invalid rating")
                }
                return null
            }
        }
        throw HttpError(404, "Not Found")
    }
}
