package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchPutBooleanPreference(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The registry lookup happens at invocation time, not when this object is constructed.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
