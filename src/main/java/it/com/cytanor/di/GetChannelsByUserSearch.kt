/*
 * When invoked, returns the bean definition for the stored class by searching all definitions in
 * the context's bean registry.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class GetChannelsByUserSearch(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
	override fun invoke(): BeanDefinition<*> {
		return koinContext.beanRegistry.searchAll(clazz)
	}
}
