package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchBean(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * Searches by class alone, at invocation time rather than at construction.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
