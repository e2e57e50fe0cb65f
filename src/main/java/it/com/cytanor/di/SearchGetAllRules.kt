package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchGetAllRules(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The search runs at invocation time, not when this object is created.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
