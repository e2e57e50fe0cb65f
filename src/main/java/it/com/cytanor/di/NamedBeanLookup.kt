/*
 * Searches the Koin context's bean registry for the bean definition registered under the name
 * given at construction.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class NamedBeanLookup(val koinContext: KoinContext, val name: String) : () -> BeanDefinition<*> {
    override fun invoke(): BeanDefinition<*> = koinContext.beanRegistry.searchByName(name)
}
