// Stands in for the app's own REST API server: every endpoint of the Retrofit services in
// data/store/remote/api/service (but ChannelService.getRankingBySubs, which nothing calls), kept in
// memory on 127.0.0.1. Categories, rules and FAQ come from stubs/server/api-data.json (read from the
// project root, else from the class path as /server/api-data.json); ids are list positions from 1,
// and every language id gets them. The caller is the "Authorization: userId|uid" header.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class HttpError(val code: Int, message: String) : Exception(message)

internal val gson = Gson()

internal fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { add(it.first, gson.toJsonTree(it.second)) } }

/** Serves every path under / with [route], one request at a time; a route returning null answers 204. */
internal fun serve(port: Int, lock: Any, route: (HttpExchange, Map<String, String>) -> JsonElement?): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            val (code, out) = synchronized(lock) {
                try {
                    val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                    route(ex, q).let { (if (it == null) 204 else 200) to it }
                } catch (e: HttpError) {
                    e.code to e.message
                } catch (e: RuntimeException) {
                    400 to "bad request: $e"
                }.let { (c, o) -> if (o is String) c to errorBody(ex, c, o) else c to o as JsonElement? }
            }
            ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            val bytes = out?.toString()?.toByteArray()
            ex.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1)
            bytes?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }

// The YouTube client reads Google's error shape; the app's API answers {"Message": ...}.
private fun errorBody(ex: HttpExchange, code: Int, msg: String) =
    if (ex.requestURI.path.startsWith("/youtube/")) obj("error" to obj("code" to code, "message" to msg,
        "errors" to listOf(obj("reason" to if (code == 403) "quotaExceeded" else "error", "message" to msg))))
    else obj("Message" to msg)

internal fun body(ex: HttpExchange): JsonElement =
    ex.requestBody.reader().readText().let { if (it.isBlank()) JsonNull.INSTANCE else JsonParser().parse(it) }

object ApiServer {
    class User(val id: Long, val uid: String, var name: String, var email: String, var photoUrl: String,
               var credits: Int = 0, var active: Boolean = true, var deviceToken: String? = null,
               var lastAccess: LocalDateTime? = null, var interests: Set<Int> = emptySet(), var unsubscriptions: Int = 0)
    class Channel(val id: Long, var userId: Long, val externalId: String, var languageId: Int, var categoryId: Int,
                  var title: String, var imageUrl: String, var subsValue: Int, var status: Int = ACTIVE,
                  var numSubs: Int = 0, var numViews: Int = 0)
    class Subscription(val userId: Long, val channelId: Long, val at: LocalDateTime)

    const val ACTIVE = 1
    const val INACTIVE = 2
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    var latestVersion = 4
    var underMaintenance = false
    var maintenanceMessage = ""
    /** Credits granted by the first last-access report of a day. */
    var dailyCredits = 2
    var pageSize = 20
    val users = mutableListOf<User>()
    val channels = mutableListOf<Channel>()
    /** In the order they were confirmed. */
    val subscriptions = mutableListOf<Subscription>()
    /** (userId, channelId) pairs. */
    val skips = mutableSetOf<Pair<Long, Long>>()
    private var data = JsonObject()
    private var server: HttpServer? = null

    fun start(port: Int = 18080) {
        stop(); reset()
        server = serve(port, this) { ex, q -> route(ex, q) }
    }

    fun stop() { server?.stop(0); server = null }

    @Synchronized fun reset() {
        latestVersion = 4; underMaintenance = false; maintenanceMessage = ""; dailyCredits = 2; pageSize = 20
        users.clear(); channels.clear(); subscriptions.clear(); skips.clear()
        val file = File("stubs/server/api-data.json")
        data = JsonParser().parse(if (file.exists()) file.readText()
            else ApiServer::class.java.getResource("/server/api-data.json")!!.readText()).asJsonObject
    }

    @Synchronized fun addUser(uid: String, name: String = "", email: String = "", photoUrl: String = "", credits: Int = 0) =
        User((users.maxOfOrNull { it.id } ?: 0) + 1, uid, name, email, photoUrl, credits).also { users += it }

    @Synchronized fun addChannel(userId: Long, externalId: String, title: String, categoryId: Int = 1, subsValue: Int = 1,
                                 imageUrl: String = "", languageId: Int = 9) =
        Channel((channels.maxOfOrNull { it.id } ?: 0) + 1, userId, externalId, languageId, categoryId, title, imageUrl, subsValue)
            .also { channels += it }

    private fun user(id: Long) = users.find { it.id == id } ?: throw HttpError(404, "no user $id")
    private fun channel(id: String) = channels.find { "${it.id}" == id } ?: throw HttpError(404, "no channel $id")
    private fun subscribed(u: User?, c: Channel) = subscriptions.any { it.userId == u?.id && it.channelId == c.id }
    private fun category(id: Int) = data["categories"].asJsonArray.let { if (id in 1..it.size()) it[id - 1].asString else throw HttpError(400, "no category $id") }
    private fun Map<String, String>.int(k: String) = get(k)?.toIntOrNull() ?: throw HttpError(400, "$k missing")
    private fun JsonElement.opt(k: String) = asJsonObject[k]?.takeUnless { it.isJsonNull }
    private fun JsonElement.req(k: String) = opt(k) ?: throw HttpError(400, "$k missing")
    private fun only(me: User?, id: Long) = me!!.also { if (it.id != id) throw HttpError(403, "not yours") }

    private fun userJson(u: User, at: LocalDateTime? = null) = obj("UserId" to u.id, "Name" to u.name, "Email" to u.email,
        "PhotoUrl" to u.photoUrl, "Credits" to u.credits, "Active" to u.active).apply { at?.let { addProperty("SubscribedAt", dateFormat.format(it)) } }

    private fun channelJson(c: Channel, me: User?) = obj("ChannelId" to c.id, "UserId" to c.userId, "LanguageId" to c.languageId,
        "Status" to c.status, "ExternalId" to c.externalId, "Title" to c.title, "ImageUrl" to c.imageUrl, "SubsValue" to c.subsValue,
        "NumSubs" to c.numSubs, "NumViews" to c.numViews, "Editable" to (me?.id == c.userId),
        "Category" to obj("CategoryId" to c.categoryId, "Name" to category(c.categoryId)), "IsSubscribed" to subscribed(me, c))

    private fun route(ex: HttpExchange, q: Map<String, String>): JsonElement? {
        val path = ex.requestURI.path.trim('/').split('/')
        val b = body(ex)
        val me = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.isNotBlank() }?.split('|')
            ?.let { ids -> users.find { "${it.id}" == ids[0] && it.uid == ids.getOrNull(1) } ?: throw HttpError(401, "unknown auth ids") }
        // Path values of the route that matches the request, or null; "*" takes any segment.
        fun at(method: String, pattern: String, signedIn: Boolean = true): List<String>? {
            val p = pattern.split('/')
            if (method != ex.requestMethod || p.size != path.size || p.indices.any { p[it] != "*" && p[it] != path[it] }) return null
            if (signedIn && me == null) throw HttpError(401, "sign in first")
            return path.filterIndexed { i, _ -> p[i] == "*" }
        }
        fun list(items: Iterable<Any?>) = gson.toJsonTree(items)

        at("GET", "appInfo", false)?.let {
            q.int("languageId"); q.int("appId")
            return obj("LatestVersion" to latestVersion, "UnderMaintenance" to underMaintenance, "MaintenanceMessage" to maintenanceMessage)
        }
        at("GET", "category", false)?.let {
            q.int("languageId")
            return list(data["categories"].asJsonArray.mapIndexed { i, n -> obj("CategoryId" to i + 1, "Name" to n.asString) })
        }
        at("GET", "rules", false)?.let {
            q.int("languageId")
            return list(data["rules"].asJsonArray.mapIndexed { i, r -> obj("RuleId" to i + 1, "Description" to r.asString) })
        }
        at("GET", "faq", false)?.let {
            q.int("languageId")
            return list(data["faq"].asJsonArray.mapIndexed { i, f ->
                obj("FaqId" to i + 1, "Question" to f.asJsonArray[0].asString, "Answer" to f.asJsonArray[1].asString) })
        }
        at("POST", "reward")?.let {
            val credits = b.req("credits").asInt
            if (credits < 0) throw HttpError(400, "negative credits")
            val u = me!!.apply { this.credits += credits }
            return obj("Credits" to u.credits)
        }

        at("POST", "user", false)?.let {
            val uid = b.req("uid").asString
            return userJson(users.find { it.uid == uid } ?: addUser(uid, b.opt("name")?.asString ?: "",
                b.opt("email")?.asString ?: "", b.opt("photoUrl")?.asString ?: ""))
        }
        at("GET", "user/subscribers/channel/*")?.let { (id) ->
            val c = channel(id)
            only(me, c.userId)
            val page = q.int("page")
            if (page < 1) throw HttpError(400, "pages start at 1")
            return list(subscriptions.filter { it.channelId == c.id }.asReversed().drop((page - 1) * pageSize).take(pageSize)
                .map { userJson(user(it.userId), it.at) })
        }
        at("PUT", "user/unsubscriptions/save")?.let {
            me!!.unsubscriptions = b.req("numUnsubscriptions").asInt
            return null
        }
        at("GET", "user/*", false)?.let { (uid) ->
            return userJson(users.find { it.uid == uid } ?: throw HttpError(404, "no user with uid $uid"))
        }
        at("PUT", "user/*/lastAccess")?.let { (id) ->
            val u = only(me, id.toLong())
            val rewarded = u.lastAccess?.toLocalDate() != LocalDate.now()
            u.lastAccess = LocalDateTime.now()
            if (rewarded) u.credits += dailyCredits
            return obj("TypeId" to if (rewarded) 1 else 0, "Credits" to if (rewarded) dailyCredits else 0, "UserCredits" to u.credits)
        }
        at("PUT", "user/*/deviceToken")?.let { (id) ->
            only(me, id.toLong()).deviceToken = b.req("deviceToken").asString
            return null
        }
        at("GET", "user/*/interests")?.let { (id) -> return list(only(me, id.toLong()).interests) }
        at("PUT", "user/*/interests/save")?.let { (id) ->
            val u = only(me, id.toLong())
            u.interests = b.asJsonArray.map { it.asInt.also(::category) }.toSet()
            return null
        }

        at("GET", "channel/last/subscribed")?.let {
            return list(subscriptions.filter { it.userId == me!!.id }.takeLast(10).asReversed().map { channel("${it.channelId}").externalId })
        }
        at("GET", "channel/discover/*/*")?.let { (id) ->
            val u = only(me, id.toLong())
            val c = channels.filter { c ->
                c.status == ACTIVE && c.userId != u.id && c.categoryId in u.interests && !subscribed(u, c) && (u.id to c.id) !in skips &&
                    user(c.userId).let { it.active && it.credits >= c.subsValue }
            }.minByOrNull { it.numSubs } ?: throw HttpError(404, "no channel to discover")
            c.numViews++
            return channelJson(c, me)
        }
        at("GET", "channel/external/*/*")?.let { (ext) ->
            return channelJson(channels.find { it.externalId == ext && it.status == ACTIVE } ?: throw HttpError(404, "no channel $ext"), me)
        }
        at("GET", "channel/user/*")?.let { (id) ->
            q.int("languageId")
            return list(channels.filter { it.userId == user(id.toLong()).id && it.status == ACTIVE }.map { channelJson(it, me) })
        }
        at("GET", "channel/*/*")?.let { (id) -> return channelJson(channel(id), me) }
        at("POST", "channel")?.let {
            val u = only(me, b.req("userId").asLong)
            val ext = b.req("externalId").asString
            val old = channels.find { it.externalId == ext }
            if (old != null && old.status != INACTIVE) throw HttpError(409, "channel $ext is registered already")
            // A deleted channel comes back with its id and numbers.
            val c = old ?: addChannel(u.id, ext, "")
            c.userId = u.id; c.status = ACTIVE
            c.languageId = b.req("languageId").asInt
            c.categoryId = b.req("categoryId").asInt.also(::category)
            c.title = b.req("title").asString
            c.imageUrl = b.opt("imageUrl")?.asString ?: ""
            c.subsValue = b.req("subsValue").asInt.also { if (it < 1) throw HttpError(400, "subsValue below 1") }
            return channelJson(c, me)
        }
        at("PUT", "channel/*")?.let { (id) ->
            val c = channel(id)
            only(me, c.userId)
            b.opt("languageId")?.let { c.languageId = it.asInt }
            b.opt("categoryId")?.let { c.categoryId = it.asInt.also(::category) }
            b.opt("statusId")?.let { c.status = it.asInt.also { s -> if (s != ACTIVE && s != INACTIVE) throw HttpError(400, "bad status $s") } }
            b.opt("title")?.let { c.title = it.asString }
            b.opt("subsValue")?.let { c.subsValue = it.asInt.also { v -> if (v < 1) throw HttpError(400, "subsValue below 1") } }
            return null
        }
        at("POST", "channel/*/subs/add")?.let { (id) ->
            val c = channel(id)
            val owner = user(c.userId)
            if (owner === me) throw HttpError(403, "own channel")
            if (subscribed(me, c)) throw HttpError(409, "subscribed already")
            if (owner.credits < c.subsValue) throw HttpError(402, "the owner cannot pay")
            owner.credits -= c.subsValue
            val u = me!!.apply { credits += c.subsValue }
            c.numSubs++
            subscriptions += Subscription(u.id, c.id, LocalDateTime.now())
            return obj("Credits" to u.credits)
        }
        at("POST", "channel/*/skip/add")?.let { (id) ->
            skips += me!!.id to channel(id).id
            return null
        }
        throw HttpError(404, "no route ${ex.requestMethod} ${ex.requestURI.path}")
    }
}
