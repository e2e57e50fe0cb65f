/*
 * Shows the user's own channels in a swipe-to-refresh list, driven by an injected presenter that
 * reports back through the MyChannelsView methods: the list, an empty or error message, the
 * offline view, a progress dialog, the refresh spinner and the credit balance. The presenter is
 * attached in onCreateView. onActivityCreated then wires the list, the ad banner and the buttons
 * before the first load is requested. onDestroy detaches the presenter, and it also destroys it
 * and releases the Koin context unless the activity is only changing configuration. Add and edit
 * screens are started for a result, and RESULT_OK forces a reload; adding, editing and discovering
 * first need the GET_ACCOUNTS permission, while add, edit and delete also need an active user.
 */
package it.com.cytanor.view.channel.my_channels

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.common.base.BaseFragment
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.view.channel.add.ChannelAddActivity
import it.com.cytanor.view.channel.discover.ChannelDiscoverActivity
import it.com.cytanor.view.channel.edit.ChannelEditActivity
import it.com.cytanor.view.channel.subs.ChannelSubsActivity
import it.com.cytanor.view.common.DialogHelper
import it.com.cytanor.view.common.OfflineView
import it.com.cytanor.view.rules.confirm_reading.RulesConfirmReadingDialogFragment

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

import timber.log.Timber

class MyChannelsFragment : BaseFragment(), MyChannelsView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request codes tell apart which started screen or permission request a callback belongs to;
     * add and edit results share the same reload handling.
     */
    private val RC_ADD_CHANNEL = 1
    val RC_EDIT_CHANNEL = 2
    private val RC_PERMISSION_CONTACTS = 3
    /**
     * Assigned in onAttach only when the host context implements Listener; the FAQ menu item calls
     * through it.
     */
    private lateinit var listener: Listener
    /**
     * Resolved lazily by Koin, so the first access is the attachView call in onCreateView.
     */
    internal val presenter: MyChannelsPresenter by inject()
    /**
     * Replaced in the layout by its inflated view the first time showOfflineView runs; after that
     * only this stub's visibility is toggled.
     */
    private lateinit var offlineView: ViewStub
    /**
     * Kept between calls so repeated rules prompts reuse one dialog instance.
     */
    private var rulesConfirmReadingDialog: RulesConfirmReadingDialogFragment? = null
    /**
     * Null until the options menu is prepared; loadCurrentBalance skips the update while it is
     * null.
     */
    private var tvwCoins: TextView? = null
    private var imgLanguage: ImageView? = null
    /**
     * Created in setupList; the safe call in loadMyChannels means data arriving before then is not
     * shown.
     */
    private var adapter: MyChannelsAdapter? = null

    interface Listener {
        fun onFaqClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MyChannelsFragment.Listener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_channels, container, false)
        val activity = activity
        if (activity != null) {
            // Clears any fixed orientation the host activity had requested, letting the system
            // choose.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        presenter.attachView(this)
        setHasOptionsMenu(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assumes the host is a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        val mActivity = activity as BaseActivity
        mActivity.setActionBarTitle(getString(R.string.home))

        // Assigned before the first getMyChannels call because the presenter's callbacks toggle
        // this stub's visibility.
        offlineView = requireView().findViewById(R.id.offlineView)
        setupList()
        setupBanner()
        setupListeners()
        // The initial load passes false, while swipe refresh, reload and activity results pass
        // true.
        presenter.getMyChannels(false)
    }

    override fun onDestroy() {
        presenter.detachView()
        val activity = activity
        if (activity != null) {
            // On a configuration change such as rotation, only the view is detached and the
            // presenter and Koin context are left in place.
            if (!activity.isChangingConfigurations) {
                presenter.onDestroyed()
                releaseContext("MyChannelsFragment")
            }
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_ADD_CHANNEL || requestCode == RC_EDIT_CHANNEL) {
            // A cancelled add or edit leaves the list unchanged; only RESULT_OK triggers a forced
            // reload.
            if (resultCode == Activity.RESULT_OK) {
                presenter.getMyChannels(true)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RC_PERMISSION_CONTACTS) {
            // Only a denial is reported. A grant does nothing here, so the user must tap the
            // button again, and an empty result from an interrupted request is ignored.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(context, R.string.add_channel_permission_message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuCredits = menu.findItem(R.id.menu_my_channels_credits)

        // The credits item's action view must be a LinearLayout holding the coins TextView. Each
        // time the menu is prepared, the reference is refreshed and the balance requested again.
        tvwCoins = (menuCredits.actionView as LinearLayout).findViewById<TextView>(R.id.toolbar_credits_view_tvw_coins)
        presenter.getCurrentBalance()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_my_channels, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Other items fall through to the superclass handling.
            R.id.menu_my_channels_faq -> listener.onFaqClick()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        presenter.getMyChannels(true)
    }

    /**
     * Hides the list and message in favour of the offline view, whose reload button forces a fresh
     * load.
     */
    override fun showOfflineView() {
        // A ViewStub can only be inflated once; afterwards it is just made visible again.
        if (offlineView.parent != null) {
            val offline = offlineView.inflate()
            OfflineView(offline, object : OfflineView.Listener {
                override fun onReloadClick() {
                    presenter.getMyChannels(true)
                }
            })
        } else {
            offlineView.visibility = View.VISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.message).visibility = View.GONE
    }

    override fun showProgressDialog(show: Boolean) {
        // Any dialog held in the shared alertDialog field is dismissed first, so show=false just
        // closes it and show=true replaces it. Nothing is shown while the activity is finishing.
        alertDialog?.dismiss()
        val mActivity = activity
        if (mActivity != null && show) {
            if (!mActivity.isFinishing) {
                alertDialog = DialogHelper.getProgressDialog(mActivity, getString(R.string.wait))
                alertDialog?.show()
            }
        }
    }

    override fun loadCurrentBalance(credits: Int) {
        // The context check drops balance results that arrive after the fragment has detached.
        if (tvwCoins != null && context != null)
            tvwCoins?.text = credits.toString()
    }

    override fun showRefreshing(show: Boolean) {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refreshLayout?.isRefreshing = show
    }

    override fun loadMyChannels(channels: List<Channel>) {
        // Visibility is restored before the data is set, so a list hidden earlier by a message or
        // the offline view reappears.
        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message).visibility = View.GONE
        offlineView.visibility = View.GONE

        adapter?.setChannels(channels)
    }

    override fun showNoChannelsMessage() {
        showMessage(R.string.you_have_not_added_any_channels_yet)
    }

    override fun showLoadMyChannelsErrorMessage() {
        showMessage(R.string.it_was_not_possible_to_load_your_channels)
    }

    override fun showUpdateChannelErrorMessage() {
        Toast.makeText(context, R.string.failed_to_delete_channel, Toast.LENGTH_SHORT).show()
    }

    override fun showSeeRulesMessage() {
        // Returns early after detach, because showing the dialog needs the activity's fragment
        // manager.
        if (!isAdded)
            return

        if (rulesConfirmReadingDialog == null) {
            rulesConfirmReadingDialog = RulesConfirmReadingDialogFragment()
        }
        val rulesConfirmReadingDialog = this.rulesConfirmReadingDialog!!
        // A visible instance is dismissed first. It is shown only when not already added, so the
        // single instance is never added twice.
        if (rulesConfirmReadingDialog.isDialogShown)
            rulesConfirmReadingDialog.dismiss()
        if (!rulesConfirmReadingDialog.isAdded) {
            val fragmentManager = activity!!.supportFragmentManager
            rulesConfirmReadingDialog.show(fragmentManager, "interestsDialog")
        }
    }

    override fun goToDiscoverChannelsScreen() {
        // Closes the floating menu with its animation before leaving the screen.
        requireView().findViewById<FloatingActionMenu>(R.id.floatingActionMenu).close(true)
        val intent = Intent(context, ChannelDiscoverActivity::class.java)
        startActivity(intent)
    }

    override fun showInactiveUserMessage() {
        // Stored in the shared alertDialog field, so a later showProgressDialog call dismisses
        // this message. The OK button only closes it, and it can't be cancelled by tapping
        // outside.
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Oops")
                .setMessage(R.string.your_account_is_inactive)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
        alertDialog = builder.create()
        alertDialog?.show()
    }

    private fun setupList() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)

        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).layoutManager = LinearLayoutManager(context)
        adapter = MyChannelsAdapter(object : MyChannelsAdapter.Listener {
            override fun onSubsClick(channel: Channel) {
                val intent = Intent(context, ChannelSubsActivity::class.java)
                intent.putExtra(Constants.EXTRA_CHANNEL_ID, channel.id)
                startActivity(intent)
            }

            override fun onShareClick(channel: Channel) {
                shareDynamicLink(channel)
            }

            override fun onEditClick(channel: Channel) {
                // Without the permission, a request is started and this tap is dropped; the
                // active-user check comes only after the permission is granted.
                if (!hasGrantedPermission()) {
                    return
                }

                if (presenter.isUserActive) {
                    val intent = Intent(context, ChannelEditActivity::class.java)
                    intent.putExtra(Constants.EXTRA_CHANNEL_ID, channel.id)
                    startActivityForResult(intent, RC_EDIT_CHANNEL)
                } else {
                    showInactiveUserMessage()
                }
            }

            override fun onDeleteClick(channel: Channel) {
                // Delete needs no permission, only an active user. The non-cancelable confirmation
                // passes the channel to the presenter only on confirm.
                if (presenter.isUserActive) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.attention)
                            .setMessage(R.string.do_you_want_to_delete_this_channel)
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm) { _, _ ->
                                presenter.deleteChannel(channel)
                            }

                    alertDialog = builder.create()
                    alertDialog?.show()
                } else {
                    showInactiveUserMessage()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).adapter = adapter
    }

    /**
     * Used by both the empty state and the load-error state: hides the list and offline view and
     * shows the given string in their place.
     */
    private fun showMessage(messageId: Int) {
        requireView().findViewById<RecyclerView>(R.id.channelsRecycler).visibility = View.GONE
        offlineView.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.message).setText(messageId)
        requireView().findViewById<TextView>(R.id.message).visibility = View.VISIBLE
    }



    private fun setupBanner() {
        // Loads the bottom banner with a default ad request.
        requireView().findViewById<AdView>(R.id.bottomAd).loadAd(AdRequest.Builder().build())
    }

    private fun setupListeners() {

        // Add follows the same order as edit: permission, then active user, then close the menu
        // and start the add screen for a result.
        requireView().findViewById<FloatingActionButton>(R.id.addChannelButton).setOnClickListener {
            if (!hasGrantedPermission()) {
                return@setOnClickListener
            }

            if (presenter.isUserActive) {
                requireView().findViewById<FloatingActionMenu>(R.id.floatingActionMenu).close(true)
                val intent = Intent(context, ChannelAddActivity::class.java)
                startActivityForResult(intent, RC_ADD_CHANNEL)
            } else {
                showInactiveUserMessage()
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.discoverChannelsButton).setOnClickListener {
            if (!hasGrantedPermission()) {
                return@setOnClickListener
            }
            // Discovery is not opened directly; the presenter's rules check decides what happens
            // next.
            presenter.checkSawRules()
        }
    }

    /**
     * Returns true only when GET_ACCOUNTS is already granted. Otherwise it fires an asynchronous
     * request, whose answer arrives in onRequestPermissionsResult, and returns false so the caller
     * abandons the current action.
     */
    fun hasGrantedPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), RC_PERMISSION_CONTACTS)
        }
        return false
    }

    fun shareDynamicLink(channel: Channel) {
        // Shown right away because building the short link is asynchronous and may take a moment.
        Toast.makeText(context, R.string.wait, Toast.LENGTH_LONG).show()
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse("https://links.example?link=http://landing.example?cid=${channel.externalId}&apn=it.com.cytanor"))
                .buildShortDynamicLink()
                .addOnCompleteListener { task ->
                    if (activity == null || !isAdded)
                        return@addOnCompleteListener

                    if (task.isSuccessful) {
                        // The short link is formatted into the localized invitation and sent as
                        // plain text through ACTION_SEND with no chooser, so the system picks the
                        // handler.
                        val shortLink = task.result.shortLink
                        val message = getString(R.string.subscribe_to_my_channel, shortLink)
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
                        shareIntent.type = "text/plain"
                        startActivity(shareIntent)
                    } else {
                        // A failed task is only logged and the user sees nothing beyond the
                        // earlier wait toast; the separate failure listener logs the same tag.
                        Timber.e("shareDynamicLink")
                    }
                }
                .addOnFailureListener { Timber.e("shareDynamicLink") }
    }
}
