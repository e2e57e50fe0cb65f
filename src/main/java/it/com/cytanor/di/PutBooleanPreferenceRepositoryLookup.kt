/*
 * Looks up a bean definition by class in the Koin registry, so the PutBooleanPreference factory
 * can resolve AppRepository without a name.
 */
package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class PutBooleanPreferenceRepositoryLookup(val koinContext: KoinContext, val clazz: KClass<*>) : () -> BeanDefinition<*> {
    override fun invoke(): BeanDefinition<*> = koinContext.beanRegistry.searchAll(clazz)
}
