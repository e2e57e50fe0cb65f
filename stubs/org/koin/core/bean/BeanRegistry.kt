// Stand-in for Koin 0.8's bean registry (KoinContext.beanRegistry): small working replacement, written from this app's calls.
package org.koin.core.bean

import org.koin.dsl.context.Context
import kotlin.reflect.KClass

/**
 * Searches every definition of the container, the named child contexts included. A missing or
 * ambiguous match throws IllegalStateException.
 */
class BeanRegistry(private val rootContext: Context) {

    fun searchByName(name: String) = single(all(rootContext).filter { it.name == name }, "named \"$name\"")

    /** Matches the type the bean was registered under exactly, not its subtypes. */
    fun searchAll(clazz: KClass<*>) = single(all(rootContext).filter { it.clazz == clazz }, "of type ${clazz.java.name}")

    private fun all(context: Context): List<BeanDefinition<*>> =
        context.definitions + context.subContexts.flatMap { all(it) }

    private fun single(found: List<BeanDefinition<*>>, what: String): BeanDefinition<*> =
        found.singleOrNull() ?: error(if (found.isEmpty()) "No definition $what" else "${found.size} definitions $what")
}
