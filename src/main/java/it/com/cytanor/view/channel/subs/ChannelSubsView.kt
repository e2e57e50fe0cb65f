/*
 * Screen contract the subscribers presenter drives: refresh and load-more indicators, the list,
 * load errors and an interstitial.
 */
package it.com.cytanor.view.channel.subs

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.User

interface ChannelSubsView : BaseView {

    fun showRefreshing(show: Boolean)

    fun loadSubs(users: List<User>)

    fun showLoadSubsErrorMessage()

    fun showInterstitialBanner()

    fun showLoadingMore(show: Boolean)
}
