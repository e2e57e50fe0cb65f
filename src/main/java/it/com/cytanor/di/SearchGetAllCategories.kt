package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchGetAllCategories(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The registry is searched on every invocation, never when this object is built.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
