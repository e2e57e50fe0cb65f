/*
 * Shows the subscribers of one channel in a paged list with pull-to-refresh, a banner ad and an
 * interstitial ad, acting as the view for ChannelSubsPresenter. onCreate builds the toolbar, list
 * and ads before attaching the presenter, then passes it the channel id from the intent and
 * requests the first page. Pull-to-refresh calls getSubsFromChannel with the same flags as that
 * first request, and scrolling near the end calls it with the opposite flags. The presenter drives
 * the screen back through the ChannelSubsView callbacks, which update the swipe indicator, the
 * adapter rows and the empty-list message.
 */
package it.com.cytanor.view.channel.subs

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.EndlessScrollListener
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.User
import it.com.cytanor.view.common.ListDividerItemDecoration
import it.com.cytanor.view.subs.channels.SubsChannelsActivity

import kotlinx.android.synthetic.main.activity_channel_subs.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelSubsActivity : BaseActivity(), ChannelSubsView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Comes from the Koin container, so the instance can outlive this activity across
     * configuration changes until releaseContext runs in onDestroy.
     */
    private val presenter: ChannelSubsPresenter by inject()
    private lateinit var interstitialAd: InterstitialAd

    private var adapter: ChannelSubsAdapter? = null
    private var scrollListener: EndlessScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_subs)

        setupToolbar()
        setupList()
        setupAds()

        presenter.attachView(this)

        // A missing extra falls back to 0, which is still passed to the presenter.
        val channelId = intent.getLongExtra(Constants.EXTRA_CHANNEL_ID, 0)
        presenter.setChannelId(channelId)

        presenter.getSubsFromChannel(true, false)
    }

    override fun onDestroy() {
        // The view is always detached. The presenter's teardown and the release of the
        // "ChannelSubsActivity" Koin context happen only when the activity is finishing, not when
        // it is recreated by a rotation.
        presenter.detachView()
        if (!isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("ChannelSubsActivity")
        }

        super.onDestroy()
    }

    override fun onRefresh() {
        presenter.getSubsFromChannel(true, false)
    }

    override fun showRefreshing(show: Boolean) {
        swipeRefreshLayout.isRefreshing = show
    }

    override fun loadSubs(users: List<User>) {
        adapter?.setSubs(users)
        // The empty-state message is shown only when the list is empty, so a refresh that returns
        // no users hides the previous rows and shows it.
        message.visibility = if (users.isNotEmpty()) View.GONE else View.VISIBLE
    }

    override fun showLoadSubsErrorMessage() {
        Toast.makeText(this, R.string.it_was_not_possible_to_load_the_information, Toast.LENGTH_LONG).show()
    }

    override fun showLoadingMore(show: Boolean) {
        // Adding the loading row is posted to a later pass of the main loop because this can be
        // reached from the scroll listener's callback, and RecyclerView should not have its data
        // changed during a scroll pass. Hiding the row runs at once.
        subscribersRecycler.post {
            if (show) {
                adapter?.showLoading()
            }
        }
        if (!show) {
            adapter?.hideLoading()
        }
        // Passes the same flag to the scroll listener in both cases.
        scrollListener?.setLoading(show)
    }

    override fun showInterstitialBanner() {
        // If no interstitial has finished loading, nothing is shown. The listener set in setupAds
        // loads the next ad after each one is closed.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Upper-cases only the first character, for example "subscribers" becomes "Subscribers".
        val title = getString(R.string.subscribers).let {
            "${it.substring(0, 1).toUpperCase()}${it.substring(1)}"
        }
        setActionBarTitle(title)
    }

    private fun setupList() {
        val layoutManager = LinearLayoutManager(this)

        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)

        subscribersRecycler.setHasFixedSize(true)
        subscribersRecycler.layoutManager = layoutManager
        subscribersRecycler.addItemDecoration(ListDividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.list_divider)!!))

        adapter = ChannelSubsAdapter(object : ChannelSubsAdapter.Listener {
            override fun onUserClick(user: User) {
                Intent(this@ChannelSubsActivity, SubsChannelsActivity::class.java).run {
                    putExtra(Constants.EXTRA_USER_ID, user.userId)
                    putExtra(Constants.EXTRA_USER_NAME, user.name)
                    startActivity(this)
                }
            }
        })
        subscribersRecycler.adapter = adapter

        // Load-more requests go to the presenter with the flags reversed from a refresh. The page
        // and count arguments are not used, so the presenter keeps track of paging.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                presenter.getSubsFromChannel(false, true)
            }
        }
        subscribersRecycler.addOnScrollListener(scrollListener!!)
    }

    private fun setupAds() {
        val adRequest = AdRequest.Builder().build()
        bottomAd.loadAd(adRequest)

        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.key_google_ads_channel_subs_interstitial)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }
}
