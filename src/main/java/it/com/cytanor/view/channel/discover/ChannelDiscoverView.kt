/*
 * Callbacks through which the discovery presenter drives the screen: progress indicators, balance
 * and channel display, the interests dialog, auth permission requests, ads, and one error message
 * per failing action.
 */
package it.com.cytanor.view.channel.discover

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Channel

interface ChannelDiscoverView : BaseView {
    fun showWaitMessage(show: Boolean)
    /**
     * Receives the recoverable auth exception from a channel fetch or subscription so the screen
     * can ask the user to grant access.
     */
    fun requestAuthPermission(exception: Exception)
    fun showQuotaErrorMessage()
    fun loadCurrentBalance(credits: Int)
    fun openInterestsDialog(forceSave: Boolean)
    fun loadChannel(channel: Channel)
    fun showNoMoreChannelsToDiscover()
    fun showSkipErrorMessage()
    fun showSubscribeErrorMessage()
    fun showLoadChannelErrorMessage()
    fun showConfirmationDialog()
    fun showSkipOrSubscribeProgress(show: Boolean)
    fun showAddVideoRewardErrorMessage()
    fun showRewardedVideo()
    fun showInterstitialBanner()
}
