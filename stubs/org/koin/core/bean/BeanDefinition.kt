// Stand-in for Koin 0.8's org.koin.core.bean.BeanDefinition: small working replacement, written from this app's calls.
package org.koin.core.bean

import kotlin.reflect.KClass

/**
 * How to make one bean: found by [name] (if not empty) or by [clazz]; a singleton is made once
 * per container, anything else on every request.
 */
class BeanDefinition<out T : Any>(
    val name: String = "",
    val clazz: KClass<*>,
    val isSingleton: Boolean = true,
    val definition: () -> T
)
