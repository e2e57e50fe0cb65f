/*
 * Returns the registry's bean definition registered under a given name whenever it is invoked.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanByNameLookup(private val context: KoinContext, private val name: String) : () -> BeanDefinition<*> {
  override fun invoke() = context.beanRegistry.searchByName(name)
}
