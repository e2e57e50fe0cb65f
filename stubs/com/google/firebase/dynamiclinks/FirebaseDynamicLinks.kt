// Stand-in for Firebase Dynamic Links (FirebaseDynamicLinks, DynamicLink.Builder,
// PendingDynamicLinkData, ShortDynamicLink): an opened link is the Intent's data URI; a short link
// built here resolves, when opened, to the long link's "link" parameter (its deep link).
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class PendingDynamicLinkData internal constructor(val link: Uri?)

class ShortDynamicLink internal constructor(val shortLink: Uri)

class DynamicLink private constructor() {
    class Builder internal constructor() {
        private var longLink: Uri? = null

        fun setLongLink(longLink: Uri) = apply { this.longLink = longLink }
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val long = longLink ?: return Tasks.forException(IllegalStateException("No long link set"))
            val short = Uri.parse("${long.scheme}://${long.authority}/${Integer.toHexString(long.toString().hashCode())}")
            FirebaseDynamicLinks.deepLinks[short] = long.getQueryParameter("link")?.let(Uri::parse) ?: long
            return Tasks.forResult(ShortDynamicLink(short))
        }
    }
}

class FirebaseDynamicLinks private constructor() {
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> =
        Tasks.forResult(PendingDynamicLinkData(intent.data?.let { deepLinks[it] ?: it }))
    fun createDynamicLink() = DynamicLink.Builder()

    companion object {
        internal val deepLinks = ConcurrentHashMap<Uri, Uri>()
        private val instance = FirebaseDynamicLinks()
        @JvmStatic fun getInstance() = instance
    }
}
