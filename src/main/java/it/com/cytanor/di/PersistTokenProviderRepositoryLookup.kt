/*
 * Finds, on each invoke, the Koin bean definition for the given class by searching the bean
 * registry with searchAll.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class PersistTokenProviderRepositoryLookup(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {

  override fun invoke(): BeanDefinition<*> = koinContext.beanRegistry.searchAll(clazz)

}
