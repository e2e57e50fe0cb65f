// Stand-in for Koin 0.8's org.koin.dsl.module.applicationContext: small working replacement, written from this app's calls.
package org.koin.dsl.module

import org.koin.dsl.context.Context

/** A module's definitions, written into a container's root context each time one starts. */
class Module(val init: Context.() -> Unit)

fun applicationContext(init: Context.() -> Unit) = Module(init)
