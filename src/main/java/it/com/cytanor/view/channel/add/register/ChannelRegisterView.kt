/*
 * Declares the callbacks ChannelRegisterPresenter drives on the registration screen: the chosen
 * channel, category progress and list, the add-channel progress dialog, success notice and error
 * messages.
 */
package it.com.cytanor.view.channel.add.register

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.YoutubeChannel

interface ChannelRegisterView : BaseView {

    fun loadChannelData(youtubeChannel: YoutubeChannel)

    fun showCategoryProgress(show: Boolean)

    fun loadCategories(categories: MutableList<Category>)

    fun showGetCategoriesErrorMessage()

    fun showDialogProgress(show: Boolean)

    fun notifyChannelAdded()

    fun showAddChannelErrorMessage()

    fun showAddExistingChannelErrorMessage()
}
