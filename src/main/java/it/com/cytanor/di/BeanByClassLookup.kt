/*
 * Returns the registry's bean definition for a given class whenever it is invoked.
 */
package it.com.cytanor.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanByClassLookup(private val context: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
  override fun invoke() = context.beanRegistry.searchAll(clazz)
}
