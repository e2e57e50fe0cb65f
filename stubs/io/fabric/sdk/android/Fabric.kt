// Stand-in for Fabric (Fabric, its Builder, Kit): accepts the set-up calls; no kit runs here.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor() {
    class Builder(context: Context) {
        fun kits(vararg kits: Kit) = this
        fun debuggable(enabled: Boolean) = this
        fun build() = Fabric()
    }

    companion object { @JvmStatic fun with(fabric: Fabric) = fabric }
}
