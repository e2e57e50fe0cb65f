package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchGetUserInterests(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The registry is read only when invoked, not at construction.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
