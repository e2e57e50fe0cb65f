/*
 * Builds GetAllCategories on each invocation, taking its two schedulers and its category
 * repository from the Koin context it was given.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.repository.CategoryRepository
import org.koin.dsl.context.Context

// Schedulers are looked up by bean name, the repository by its type.
internal class GetAllCategoriesDefinition(private val context: Context) : () -> GetAllCategories {
    /**
     * The two scheduler arguments are told apart only by these name strings, which must match the
     * names the beans were registered under; the repository needs no name.
     */
    override fun invoke() =
            GetAllCategories(context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("subscribeOn" ) }) as Scheduler,context.koinContext.resolveInstance(Scheduler::class, { context.koinContext.beanRegistry.searchByName("observeOn" ) }) as Scheduler,context.koinContext.resolveInstance(CategoryRepository::class, { context.koinContext.beanRegistry.searchAll(CategoryRepository::class) }) as CategoryRepository)
}
