package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchCheckSubscribed(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The search is deferred until invocation, so the registry is read then.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
