/*
 * Callbacks the presenter uses to toggle progress, show categories with saved interest ids, report
 * load or save failures and confirm a save.
 */
package it.com.cytanor.view.channel.discover.interests

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Category

interface ChannelInterestsView : BaseView {
  fun showProgress(show: Boolean)
  fun loadInterests(categories: List<Category>, interests: Set<Int>)
  fun showGetCategoriesErrorMessage()
  fun showSaveInterestsErrorMessage()
  fun notifyInterestsSaved()
}
