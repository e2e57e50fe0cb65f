/*
 * Callbacks the channel edit presenter drives: category list and progress, channel details, dialog
 * progress shared by fetch and update, and one error message per failure kind.
 */
package it.com.cytanor.view.channel.edit

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel

interface ChannelEditView: BaseView {

    fun showGetCategoriesErrorMessage()

    fun showCategoryProgress(show: Boolean)

    fun loadCategories(categories: List<Category>)

    fun showGetChannelErrorMessage()

    fun showEditChannelErrorMessage()

    fun showQuotaErrorMessage()

    fun showDialogProgress(show: Boolean)

    fun loadChannel(channel: Channel)

    fun notifyChannelUpdated()

}
