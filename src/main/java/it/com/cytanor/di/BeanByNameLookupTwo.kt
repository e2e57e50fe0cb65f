package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Same name search as BeanByNameLookup; the providers use it for "observeOn".
 */
internal class BeanByNameLookupTwo(private val context: KoinContext, private val name: String) : () -> BeanDefinition<*> {
  override fun invoke() = context.beanRegistry.searchByName(name)
}
