package it.com.cytanor.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up the bean definition registered for [clazz].
 */
class SearchSaveUserInterests(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> BeanDefinition<*> {
    /**
     * The lookup is deferred until invoked, so the registry is searched then.
     */
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
