/*
 * Builds a GetAppInfo from the Koin context it was given. The two schedulers are resolved through
 * name lookups, and the AppRepository through a search by type.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.app.GetAppInfo
import it.com.cytanor.domain.repository.AppRepository
import org.koin.dsl.context.Context

internal class GetAppInfoFactory(
    private val context: Context
) : () -> GetAppInfo {
    override fun invoke(): GetAppInfo {
        val koinContext = context.koinContext
        // resolveInstance returns an untyped value, so each argument is cast to its parameter
        // type; a bean of another type throws ClassCastException here.
        return GetAppInfo(
            subscribeOn = koinContext.resolveInstance(
                Scheduler::class,
                BeanByName(koinContext = koinContext, name = "subscribeOn")
            ) as Scheduler,
            observeOn = koinContext.resolveInstance(
                Scheduler::class,
                BeanByName(koinContext = koinContext, name = "observeOn")
            ) as Scheduler,
            appRepository = koinContext.resolveInstance(
                AppRepository::class,
                { koinContext.beanRegistry.searchAll(AppRepository::class) }
            ) as AppRepository
        )
    }
}
