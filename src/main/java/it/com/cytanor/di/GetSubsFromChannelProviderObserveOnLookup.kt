/*
 * Returns, when invoked, the bean definition stored under the given name in the Koin registry; the
 * provider passes observeOn.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class GetSubsFromChannelProviderObserveOnLookup(private val koinContext: KoinContext, private val name: String) : () -> BeanDefinition<*> {

  override fun invoke(): BeanDefinition<*> = koinContext.beanRegistry.searchByName(name)

}
