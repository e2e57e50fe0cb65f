/*
 * Shows one channel, identified by an intent extra, and lets the user subscribe to it, acting as
 * the view for a presenter injected by Koin. onCreate attaches the view and hands the presenter an
 * OAuth2 credential. Once GET_ACCOUNTS is granted, it asks the presenter for either the current
 * user or the channel. When the permission has to be requested, loading resumes in
 * onRequestPermissionsResult; recoverable auth failures arrive through requestAuthPermission and
 * resume in onActivityResult. The presenter drives the screen through the view callbacks, which
 * keep each dialog in the inherited alertDialog field.
 */
package it.com.cytanor.view.channel.by_search

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.util.ExponentialBackOff

import it.com.cytanor.R
import it.com.cytanor.common.Constants.EXTRA_CHANNEL_ID
import it.com.cytanor.common.GlideCircleTransform
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.view.channel.discover.confirmation.ConfirmationDialogFragment
import it.com.cytanor.view.common.DialogHelper

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelBySearchActivity : BaseActivity(), ChannelBySearchView {

    /**
     * Request code for the GET_ACCOUNTS prompt, matched in onRequestPermissionsResult.
     */
    private val RC_PERMISSION_CONTACTS: Int = 3
    /**
     * Request code for the account recovery intent, matched in onActivityResult.
     */
    private val RC_AUTHORIZATION: Int = 1001
    /**
     * Single YouTube scope passed to GoogleAccountCredential in setupCredential.
     */
    private val SCOPES = arrayOf("https://www.googleapis.com/auth/youtube")

    /**
     * Lazily injected by Koin; its context is released by name in onDestroy.
     */
    private val presenter: ChannelBySearchPresenter by inject()

    /**
     * Created on the first subscribe tap and reused afterwards, so later taps keep the same
     * fragment and listener.
     */
    var confirmationDialog: ConfirmationDialogFragment? = null
    private lateinit var socialCredential: SocialCredential<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_by_search)
        presenter.attachView(this)

        // The credential must reach the presenter before any of the load calls below.
        setupCredential()
        setupAds()
        setupListeners()

        // Without the extra nothing is loaded, and the error dialog's OK button closes the
        // activity.
        if (intent.hasExtra(EXTRA_CHANNEL_ID)) {
            val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)
            presenter.setChannelId(channelId)
            // hasGrantedPermission returns false after requesting the permission, so loading is
            // deferred to onRequestPermissionsResult.
            if (hasGrantedPermission()) {
                // With no logged-in user the presenter fetches the current user; otherwise it goes
                // straight to the channel.
                if (presenter.loggedInUser == null) {
                    presenter.getCurrentUser()
                } else {
                    presenter.getChannel()
                }
            }
        } else {
            showLoadChannelErrorMessage()
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        // On a configuration change the presenter and Koin context are kept; they are torn down
        // only when the activity really goes away.
        if (!isChangingConfigurations()) {
            presenter.onDestroyed()
            releaseContext("ChannelBySearchActivity")
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_AUTHORIZATION) {
            // Authorization granted retries the channel load; a refusal shows a toast and closes
            // the screen.
            if (resultCode == RESULT_OK) {
                presenter.getChannel()
            } else {
                Toast.makeText(this, R.string.you_need_to_grant_permissions_to_use_the_app, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RC_PERMISSION_CONTACTS) {
            // Only an explicit denial closes the screen; an empty result array, as from an
            // interrupted request, falls through and still loads the channel, after the user as in
            // onCreate.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, R.string.add_channel_permission_message, Toast.LENGTH_LONG).show()
                finish()
            } else if (presenter.loggedInUser == null) {
                presenter.getCurrentUser()
            } else {
                presenter.getChannel()
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        // Any earlier dialog is dismissed first, so calling this with false simply hides the
        // progress dialog.
        alertDialog?.dismiss()
        if (show) {
            alertDialog = DialogHelper.getProgressDialog(this, getString(R.string.wait))
            alertDialog?.show()
        }
    }

    override fun showWaitMessage(show: Boolean) {
        // The wait indicator and the channel info are mutually exclusive: showing one hides the
        // other.
        showChannelInfo(!show)
        val progress = findViewById<ProgressBar>(R.id.waitProgress)
        progress.visibility = if (show) VISIBLE else GONE
        val message = findViewById<TextView>(R.id.waitMessage)
        message.visibility = if (show) VISIBLE else GONE
    }

    override fun showLoadChannelErrorMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
            .setMessage(R.string.error_when_load_channel)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, { dialog, btn ->
                finish()
            })
        alertDialog = builder.create()
        alertDialog?.show()
    }

    override fun loadChannel(channel: Channel) {
        // The image is fetched without disk caching, cropped to a circle and sized to 200 by 200
        // pixels.
        Glide.with(this)
            .load(channel.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(GlideCircleTransform(this))
            .override(200, 200)
            .into(findViewById<ImageView>(R.id.channelPhoto))
        findViewById<TextView>(R.id.channelTitle).text = channel.title
        // Requires a non-null category; the !! throws otherwise.
        findViewById<TextView>(R.id.channelCategory).text = channel.category!!.name

        // The description becomes scrollable only when a YouTube channel with non-empty text
        // exists; otherwise a placeholder is shown.
        if (channel.youtubeChannel != null && !TextUtils.isEmpty(channel.youtubeChannel!!.description)) {
            findViewById<TextView>(R.id.channelDescription).text = channel.youtubeChannel!!.description
            findViewById<TextView>(R.id.channelDescription).movementMethod = ScrollingMovementMethod()
        } else {
            findViewById<TextView>(R.id.channelDescription).setText(R.string.no_description)
        }

        // For an already subscribed channel both buttons are hidden and the message is shown.
        // Nothing here restores them for an unsubscribed one.
        if (channel.isSubscribed) {
            findViewById<Button>(R.id.closeButton).visibility = View.INVISIBLE
            findViewById<Button>(R.id.subscribeButton).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.message).visibility = View.VISIBLE
        }
    }

    override fun showSubscribeProgress(show: Boolean) {
        // INVISIBLE rather than GONE keeps the buttons' layout space while the progress bar shows.
        findViewById<Button>(R.id.closeButton).visibility = if (show) View.INVISIBLE else View.VISIBLE
        findViewById<Button>(R.id.subscribeButton).visibility = if (show) View.INVISIBLE else View.VISIBLE
        findViewById<ProgressBar>(R.id.actionProgress).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun requestAuthPermission(exception: Exception) {
        // Expects the presenter to pass a UserRecoverableAuthIOException; any other type throws
        // ClassCastException.
        startActivityForResult((exception as UserRecoverableAuthIOException).intent, RC_AUTHORIZATION)
    }

    override fun showSubscribeErrorMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.error_when_subscribe_to_channel_title)
            .setMessage(R.string.error_when_subscribe_to_channel_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, null)
        alertDialog = builder.create()
        alertDialog?.show()
    }

    override fun showSubscribeSuccessMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.subscription_successfully_completed)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, { _, _ ->
                finish()
            })
        alertDialog = builder.create()
        alertDialog?.show()
    }

    private fun setupCredential() {
        // The exponential backoff governs retries of token requests made through this credential.
        val credential = GoogleAccountCredential.usingOAuth2(this, SCOPES.toList())
            .setBackOff(ExponentialBackOff())
        socialCredential = SocialCredential(credential)
        presenter.setSocialCredential(socialCredential)
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.subscribeButton).setOnClickListener {
            // onConfirm finishes the activity, so confirming in the fragment also closes this
            // screen.
            if (confirmationDialog == null) {
                confirmationDialog = ConfirmationDialogFragment()
                confirmationDialog!!.listener = (object : ConfirmationDialogFragment.Listener {
                    override fun onConfirm() {
                        finish()
                    }
                })
                confirmationDialog!!.socialCredential = socialCredential
            }
            // The channel is refreshed on every tap and must be non-null, so the presenter has to
            // have loaded it.
            confirmationDialog!!.channel = presenter.channelToSubscribe!!
            // The isAdded guard keeps rapid taps from adding the same fragment twice, which the
            // fragment manager rejects.
            if (!confirmationDialog!!.isAdded) {
                confirmationDialog!!.show(supportFragmentManager, "confirmationDialog")
            }
        }
    }

    private fun hasGrantedPermission(): Boolean {
        // Has a side effect: when the permission is missing it also requests it, so a false result
        // means wait for the callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.GET_ACCOUNTS), RC_PERMISSION_CONTACTS)
            return false
        }
        return true
    }

    private fun setupAds() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.bottomAd).loadAd(adRequest)
    }

    private fun showChannelInfo(show: Boolean) {
        findViewById<CardView>(R.id.channelCardView).visibility = if (show) VISIBLE else GONE
        findViewById<Button>(R.id.closeButton).visibility = if (show) VISIBLE else View.INVISIBLE
        findViewById<Button>(R.id.subscribeButton).visibility = if (show) VISIBLE else View.INVISIBLE
        // The action progress is always hidden here, whichever way show goes.
        findViewById<ProgressBar>(R.id.actionProgress).visibility = View.GONE
    }

}
