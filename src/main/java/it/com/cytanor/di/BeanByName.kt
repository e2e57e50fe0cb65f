/*
 * Lets a resolution call look up a bean definition by its registered name, and only when it is
 * invoked.
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> BeanDefinition<*> {
    override fun invoke(): BeanDefinition<*> {
        return koinContext.beanRegistry.searchByName(name)
    }

}
