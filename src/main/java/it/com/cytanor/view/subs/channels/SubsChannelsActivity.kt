/*
 * Lists the channels of a user whose id arrives as an intent extra, and opens a channel's search
 * screen when a row is tapped. onCreate builds the list and attaches the view before asking the
 * presenter, so results delivered through loadChannels land in a ready adapter. The injected
 * presenter outlives configuration changes. onDestroy always detaches the view, but it destroys
 * the presenter and releases the injection context only when the activity is not being recreated.
 */
package it.com.cytanor.view.subs.channels

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import it.com.cytanor.R
import it.com.cytanor.common.Constants.EXTRA_CHANNEL_ID
import it.com.cytanor.common.Constants.EXTRA_USER_ID
import it.com.cytanor.common.Constants.EXTRA_USER_NAME
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.view.channel.by_search.ChannelBySearchActivity
import it.com.cytanor.view.common.ListDividerItemDecoration

import kotlinx.android.synthetic.main.activity_subs_channels.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class SubsChannelsActivity : BaseActivity(), SubsChannelsView {

    private val presenter by inject<SubsChannelsPresenter>()

    private lateinit var adapter: SubsChannelsAdapter
    private var userName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subs_channels)

        setupList()
        presenter.attachView(this)

        // Without a user id no request is made and only the error toast appears; the toolbar title
        // then stays empty.
        if (intent.hasExtra(EXTRA_USER_ID)) {
            // 0 is only getLongExtra's fallback; the hasExtra check above means the real id is
            // read.
            presenter.getChannelsByUser(intent.getLongExtra(EXTRA_USER_ID, 0))
            userName = intent.getStringExtra(EXTRA_USER_NAME)
        } else {
            showLoadChannelsErrorMessage()
        }

        // Runs after userName is read, so the title shows the user's name.
        setupToolbar()
    }

    override fun onDestroy() {
        presenter.detachView()
        // On rotation, the presenter and its pending work are kept for the recreated activity to
        // re-attach to.
        if (!isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("SubsChannelsActivity")
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setActionBarTitle(userName)
    }

    private fun setupList() {
        channelsRecycler.setHasFixedSize(true)
        channelsRecycler.layoutManager = LinearLayoutManager(this)
        // Throws if the divider drawable cannot be found.
        val listDividerItemDecoration = ListDividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.list_divider)!!)
        channelsRecycler.addItemDecoration(listDividerItemDecoration)

        val listener = object: SubsChannelsAdapter.Listener {
            override fun onChannelClick(channel: Channel) {
                val intent = Intent(this@SubsChannelsActivity, ChannelBySearchActivity::class.java)
                intent.putExtra(EXTRA_CHANNEL_ID, channel.externalId)
                startActivity(intent)
            }
        }

        adapter = SubsChannelsAdapter(listener)
        channelsRecycler.adapter = adapter
    }

    override fun showProgress(show: Boolean) {
        loadingProgress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun loadChannels(channels: List<Channel>) {
        adapter.setChannels(channels)
        // The message view is shown only for an empty list, such as a user with no channels.
        message.visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showLoadChannelsErrorMessage() {
        Toast.makeText(this, R.string.it_was_not_possible_to_load_the_information, Toast.LENGTH_LONG).show()
    }
}
