/*
 * Callbacks the channels presenter uses to show progress, a load error or the loaded channel list.
 */
package it.com.cytanor.view.subs.channels

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Channel

interface SubsChannelsView : BaseView {
    fun showProgress(show: Boolean)
    fun showLoadChannelsErrorMessage()
    fun loadChannels(channels: List<Channel>)
}
