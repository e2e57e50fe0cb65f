// Stand-in for Koin 0.8's org.koin.standalone (KoinComponent, inject): small working replacement, written from this app's calls.
package org.koin.standalone

import org.koin.KoinContext

/** Marks a class that takes beans from the started container. */
interface KoinComponent

/** The container the last startKoin made. */
object StandAloneContext {
    lateinit var koinContext: KoinContext
}

/** Resolved on first use, from the container started by then. */
inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.rootContext.get<T>(name) }
