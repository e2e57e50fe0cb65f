/*
 * Looks up a bean definition by name in the Koin registry; the SignInWithGoogle factory uses it
 * for "subscribeOn".
 */
package it.com.cytanor.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class SignInWithGoogleSubscribeOnLookup(val koinContext: KoinContext, val name: String) : () -> BeanDefinition<*> {
    override fun invoke(): BeanDefinition<*> = koinContext.beanRegistry.searchByName(name)
}
