/*
 * Callbacks the presenter uses to show progress, errors, the loaded channel and auth requests;
 * each Boolean method turns its indicator on or off.
 */
package it.com.cytanor.view.channel.by_search

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Channel

interface ChannelBySearchView : BaseView {
    fun showProgressDialog(show: Boolean)
    fun showWaitMessage(show: Boolean)
    fun showLoadChannelErrorMessage()
    fun loadChannel(channel: Channel)
    fun showSubscribeProgress(show: Boolean)
    fun showSubscribeSuccessMessage()
    fun showSubscribeErrorMessage()
    fun requestAuthPermission(exception: Exception)
}
