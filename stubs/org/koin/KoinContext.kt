// Stand-in for Koin 0.8's org.koin.KoinContext: small working replacement, written from this app's calls.
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.dsl.context.Context
import kotlin.reflect.KClass

/**
 * The container: the modules' definitions under [rootContext], and the singletons made so far.
 */
class KoinContext {

    val rootContext = Context("", this)
    val beanRegistry = BeanRegistry(rootContext)
    private val instances = HashMap<BeanDefinition<*>, Any>()

    /**
     * Makes or reuses the bean [definitionResolver] finds; [clazz] names the wanted type in errors.
     */
    @Synchronized
    fun resolveInstance(clazz: KClass<*>, definitionResolver: () -> BeanDefinition<*>): Any {
        val found = try {
            definitionResolver()
        } catch (e: IllegalStateException) {
            throw IllegalStateException("Cannot resolve ${clazz.java.name}: ${e.message}", e)
        }
        return if (found.isSingleton) instances.getOrPut(found) { found.definition() } else found.definition()
    }

    /**
     * Forgets the beans made from the definitions of the context [name] and of its children, so
     * the next request makes new ones.
     */
    @Synchronized
    fun releaseContext(name: String) {
        drop(findContext(rootContext, name) ?: error("No context named \"$name\""))
    }

    private fun findContext(context: Context, name: String): Context? =
        if (context.name == name) context else context.subContexts.asSequence().mapNotNull { findContext(it, name) }.firstOrNull()

    private fun drop(context: Context) {
        context.definitions.forEach { instances.remove(it) }
        context.subContexts.forEach { drop(it) }
    }
}
