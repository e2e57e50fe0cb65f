/*
 * Builds a ChannelInterestsPresenter when called, resolving its three interactors from the Koin
 * context given at construction. Each interactor is resolved by resolveInstance, given its class
 * and a Search helper that looks up that class in the bean registry. The result is then cast to
 * the interactor type the presenter's constructor expects.
 */
package it.com.cytanor.di

import it.com.cytanor.domain.interactor.category.GetAllCategories
import it.com.cytanor.domain.interactor.user.GetUserInterests
import it.com.cytanor.domain.interactor.user.SaveUserInterests
import it.com.cytanor.view.channel.discover.interests.ChannelInterestsPresenter

import org.koin.dsl.context.Context

/**
 * Creates a [ChannelInterestsPresenter] with its interactors resolved from Koin.
 */
internal class ChannelInterestsPresenterFactory(private val context: Context) : () -> ChannelInterestsPresenter {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ChannelInterestsPresenter {
        // The arguments are resolved in constructor order: categories, then reading interests,
        // then saving them. If any lookup or cast throws, no presenter is built.
        return ChannelInterestsPresenter(
                context.koinContext.let { koinContext -> koinContext.resolveInstance(GetAllCategories::class, SearchGetAllCategories(koinContext, GetAllCategories::class)) as GetAllCategories },
                context.koinContext.let { koinContext -> koinContext.resolveInstance(GetUserInterests::class, SearchGetUserInterests(koinContext, GetUserInterests::class)) as GetUserInterests },
                context.koinContext.let { koinContext -> koinContext.resolveInstance(SaveUserInterests::class, SearchSaveUserInterests(koinContext, SaveUserInterests::class)) as SaveUserInterests }
        )
    }
}
