// Stand-in for Koin 0.8's org.koin.android.ext.android (startKoin, inject, releaseContext): small working replacement, written from this app's calls.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Starts a new container with [modules], the [application] registered as Application and as the
 * android Context, and makes it the one inject() and releaseContext() use.
 */
fun startKoin(application: Application, modules: List<Module>): KoinContext {
    val koinContext = KoinContext()
    koinContext.rootContext.bean<android.content.Context> { application }
    koinContext.rootContext.bean { application }
    modules.forEach { koinContext.rootContext.apply(it.init) }
    StandAloneContext.koinContext = koinContext
    return koinContext
}

/** For Activities, Fragments and Services; resolved on first use. */
inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.rootContext.get<T>(name) }

fun ComponentCallbacks.releaseContext(name: String) = StandAloneContext.koinContext.releaseContext(name)
