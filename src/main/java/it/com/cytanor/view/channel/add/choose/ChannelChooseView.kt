/*
 * Callbacks ChannelChoosePresenter uses to drive the screen: lookup progress, not-found and error
 * messages, authorization requests and moving on with a found channel.
 */
package it.com.cytanor.view.channel.add.choose

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.YoutubeChannel

interface ChannelChooseView : BaseView {

    fun showAnotherChannelProgress(show: Boolean)

    fun showChannelNotFoundMessage()

    fun showSearchChannelErrorMessage()

    fun showQuotaErrorMessage()

    fun requestAuthPermission(exception: Exception)

    fun goToNextScreen(channel: YoutubeChannel)

}
