// Stand-in for Koin 0.8's org.koin.dsl.context.Context: small working replacement, written from this app's calls.
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * A group of definitions; a named child context's beans can be released together. get() looks
 * through the whole container, whichever context it is called in.
 */
class Context(val name: String, val koinContext: KoinContext) {

    val definitions = mutableListOf<BeanDefinition<*>>()
    val subContexts = mutableListOf<Context>()

    /** Made once; registered under T, the type the lambda returns. */
    inline fun <reified T : Any> bean(name: String = "", noinline definition: () -> T) {
        definitions += BeanDefinition(name, T::class, true, definition)
    }

    /** Made on every request; registered under T, the type the lambda returns. */
    inline fun <reified T : Any> factory(name: String = "", noinline definition: () -> T) {
        definitions += BeanDefinition(name, T::class, false, definition)
    }

    fun context(name: String, init: Context.() -> Unit) {
        subContexts += Context(name, koinContext).apply(init)
    }

    /** By name if one is given, else by type. */
    inline fun <reified T : Any> get(name: String = ""): T =
        koinContext.resolveInstance(T::class) {
            if (name.isEmpty()) koinContext.beanRegistry.searchAll(T::class) else koinContext.beanRegistry.searchByName(name)
        } as T
}
