/*
 * Contract of the channels screen, which the presenter fills with lists, credit balances,
 * navigation, progress indicators and error states through one-way calls that return nothing.
 */
package it.com.cytanor.view.channel.my_channels

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Channel

interface MyChannelsView : BaseView {
    fun loadMyChannels(channels: List<Channel>)
    fun loadCurrentBalance(credits: Int)
    fun goToDiscoverChannelsScreen()
    fun showRefreshing(show: Boolean)
    fun showProgressDialog(show: Boolean)
    fun showInactiveUserMessage()
    fun showSeeRulesMessage()
    fun showNoChannelsMessage()
    fun showOfflineView()
    fun showUpdateChannelErrorMessage()
    fun showLoadMyChannelsErrorMessage()
}
