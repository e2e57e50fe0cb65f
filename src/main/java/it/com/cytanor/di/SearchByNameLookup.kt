/*
 * Defers a by-name registry search: each invoke asks koinContext.beanRegistry for the definition
 * registered under name.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class SearchByNameLookup(private val koinContext: KoinContext, private val name: String):()->BeanDefinition<*> {
    override fun invoke(): BeanDefinition<*> {
        return koinContext.beanRegistry.searchByName(name)
    }

}
