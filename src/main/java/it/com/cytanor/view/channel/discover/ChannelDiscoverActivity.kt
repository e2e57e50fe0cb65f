/*
 * Android screen that shows one channel at a time and lets the user skip it or subscribe to it.
 * All data work goes to an injected presenter, which drives the screen through the
 * ChannelDiscoverView callbacks. onCreate builds the Google account credential, wires the buttons
 * and creates the ads, and only then attaches the view and asks the presenter for the user or the
 * next channel. Ad closes, saved interests, confirmed subscriptions and a granted authorization
 * all end in presenter.getNextChannel(true), which advances to another channel. The interstitial
 * and the rewarded video are reloaded after each close so one is ready the next time the presenter
 * asks for it.
 */
package it.com.cytanor.view.channel.discover

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.util.ExponentialBackOff

import it.com.cytanor.R
import it.com.cytanor.common.GlideCircleTransform
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.view.channel.discover.confirmation.ConfirmationDialogFragment
import it.com.cytanor.view.channel.discover.interests.ChannelInterestsDialogFragment

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_channel_discover.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

import timber.log.Timber

class ChannelDiscoverActivity : BaseActivity(), ChannelDiscoverView {

    /**
     * Resolved lazily by Koin on first access; its scope is released in onDestroy only when the
     * activity is not being recreated for a configuration change.
     */
    private val presenter by inject<ChannelDiscoverPresenter>()

    /**
     * Request code used by requestAuthPermission and matched in onActivityResult to recognise the
     * result of the Google consent screen.
     */
    private val RC_AUTHORIZATION = 1001
    private val SCOPES = arrayOf("https://www.googleapis.com/auth/youtube")
    /**
     * Set in setupCredential before any listener exists, so showConfirmationDialog can unwrap it
     * with !!.
     */
    private var socialCredential: SocialCredential<Any>? = null
    /**
     * Stub for the "no more channels" layout, inflated on first use; after inflation, setting
     * visibility on the stub applies to the inflated layout.
     */
    private lateinit var noMoreChannelsView: ViewStub
    private var rewardedVideoAd: RewardedVideoAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var interestsDialog: ChannelInterestsDialogFragment? = null
    /**
     * Counts confirmation dialogs opened, from 1 to 4, and then starts again at 1.
     */
    private var subscribeClickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_channel_discover)
        setupCredential()
        setupListeners()
        setupAds()
        noMoreChannelsView = findViewById(R.id.noMoreChannelsView)
        presenter.attachView(this)

        // With no logged-in user the presenter fetches one first; otherwise the first channel is
        // requested directly with false.
        if (presenter.loggedInUser == null) {
            presenter.checkUnsubscriptions()
            presenter.getCurrentUser()
        } else {
            presenter.getNextChannel(false)
        }
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd?.resume(this)
    }

    override fun onPause() {
        rewardedVideoAd?.pause(this)
        super.onPause()
    }

    /**
     * Detaching first stops presenter callbacks from touching views that are being torn down.
     */
    override fun onDestroy() {
        presenter.detachView()

        // Unbind the variables scoping the presenter
        if (isChangingConfigurations.not()) {
            presenter.onDestroyed()
            this.releaseContext("ChannelDiscoverActivity")
        }

        rewardedVideoAd?.destroy(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result means the user refused consent, and the screen cannot work without it,
        // so it closes.
        if (requestCode == RC_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The user has granted the requested permissions
                presenter.getNextChannel(true)
            } else {
                Toast.makeText(this, R.string.you_need_to_grant_permissions_to_use_the_app, Toast.LENGTH_LONG).show()
                this@ChannelDiscoverActivity.finish()
            }
        }
    }

    /**
     * Reuses one dialog instance. A visible dialog is dismissed so the new forceSave flag applies,
     * and the isAdded check keeps the same fragment from being added twice.
     */
    override fun openInterestsDialog(forceSave: Boolean) {
        if (isFinishing) {
            return
        }

        if (interestsDialog == null) {
            interestsDialog = ChannelInterestsDialogFragment()
        }

        interestsDialog!!.apply {
            if (interestsDialog!!.isDialogShown) {
                interestsDialog!!.dismiss()
                // Runs the removal now, so the isAdded check below lets the dialog show again.
                supportFragmentManager.executePendingTransactions()
            }
            this.forceSave = forceSave
            listener = (object : ChannelInterestsDialogFragment.Listener {
                override fun onInterestsSaved() {
                    presenter.getNextChannel(true)
                }
            })
            if (!interestsDialog!!.isAdded) {
                interestsDialog!!.show(supportFragmentManager, "interestsDialog")
            }
        }
    }

    override fun loadCurrentBalance(credits: Int) {
        currentCredits.text = credits.toString()
    }

    /**
     * Hiding the card through showChannelInfo also hides the action progress and the
     * no-more-channels layout, so only the wait indicator remains.
     */
    override fun showWaitMessage(show: Boolean) {
        showChannelInfo(!show)
        waitProgress.visibility = if (show) View.VISIBLE else View.GONE
        waitMessage.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Not cancelable, so the only way out is OK, which closes the screen.
     */
    override fun showLoadChannelErrorMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
            .setMessage(R.string.error_when_searching_channels)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * A non-null parent means the stub was never inflated, so the first call inflates it and binds
     * its buttons; later calls only make the inflated layout visible again.
     */
    override fun showNoMoreChannelsToDiscover() {
        showChannelInfo(false)
        if (noMoreChannelsView.parent != null) {
            noMoreChannelsView.inflate().run { NoMoreChannelsView(this) }
        } else {
            noMoreChannelsView.visibility = View.VISIBLE
        }
    }

    /**
     * The image is loaded only when the channel has YouTube data. The title falls back to
     * channel.title, and category must be non-null or the !! throws.
     */
    override fun loadChannel(channel: Channel) {
        channel.youtubeChannel?.let {
            Glide.with(this)
                .load(it.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(GlideCircleTransform(this))
                .override(200, 200)
                .into(channelPhoto)
        }
        val title = channel.youtubeChannel?.title ?: channel.title
        channelTitle.text = title
        channelCategory.text = channel.category!!.name
        // The description becomes scrollable only when there is text; otherwise a fixed
        // placeholder string is shown.
        if (channel.youtubeChannel != null && !TextUtils.isEmpty(channel.youtubeChannel!!.description)) {
            channelDescription.text = channel.youtubeChannel!!.description
            channelDescription.movementMethod = ScrollingMovementMethod()
        } else {
            channelDescription.setText(R.string.no_description)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space, so the progress indicator
     * appears in place without shifting the screen.
     */
    override fun showSkipOrSubscribeProgress(show: Boolean) {
        skipButton.visibility = if (show) View.INVISIBLE else View.VISIBLE
        subscribeButton.visibility = if (show) View.INVISIBLE else View.VISIBLE
        actionProgress.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun showSkipErrorMessage() {
        Toast.makeText(this, R.string.error_when_skip_the_channel, Toast.LENGTH_SHORT).show()
    }

    /**
     * Precondition: the exception must be a UserRecoverableAuthIOException, or the cast throws
     * ClassCastException.
     */
    override fun requestAuthPermission(exception: Exception) {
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

    /**
     * OK closes the screen, because no more channels can be processed once the quota is used up.
     */
    override fun showQuotaErrorMessage() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
            .setMessage(R.string.quota_exceeded_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, { _, _ ->
                finish()
            })
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * If no video has loaded yet, the screen advances at once. Otherwise advancing waits for
     * onRewardedVideoAdClosed.
     */
    override fun showRewardedVideo() {
        showChannelInfo(false)
        if (rewardedVideoAd!!.isLoaded) {
            rewardedVideoAd!!.show()
        } else {
            presenter.getNextChannel(true)
        }
    }

    override fun showAddVideoRewardErrorMessage() {
        Toast.makeText(this, R.string.error_assigning_credits_for_you, Toast.LENGTH_SHORT).show()
    }

    /**
     * Same fallback as showRewardedVideo: with no loaded ad the next channel is fetched now, and
     * otherwise after onAdClosed.
     */
    override fun showInterstitialBanner() {
        if (interstitialAd!!.isLoaded) {
            interstitialAd!!.show()
        } else {
            presenter.getNextChannel(true)
        }
    }

    /**
     * Builds a new fragment for each call. Example: four clicks pass counts 1, 2, 3 and 4, the
     * fourth resets the counter, and the fifth click passes 1 again. The presenter must hold a
     * channel to subscribe, which the subscribe button checks before calling.
     */
    override fun showConfirmationDialog() {
        val fragment = ConfirmationDialogFragment()
        fragment.listener = (object : ConfirmationDialogFragment.Listener {
            override fun onConfirm() {
                presenter.getNextChannel(true)
            }

        })
        fragment.socialCredential = socialCredential!!
        fragment.channel = presenter.channelToSubscribe!!
        subscribeClickCount++
        fragment.subscribeClickCount = subscribeClickCount
        if (subscribeClickCount >= 4) {
            subscribeClickCount = 0
        }
        if (!fragment.isAdded) {
            fragment.show(supportFragmentManager, "confirmationDialog")
        }
    }

    /**
     * The credential is requested with the YouTube scope and retries with exponential back-off.
     * The activity and the presenter each get their own SocialCredential wrapper around the same
     * credential.
     */
    private fun setupCredential() {
        val credential = GoogleAccountCredential.usingOAuth2(this, SCOPES.toList())
            .setBackOff(ExponentialBackOff())
        socialCredential = SocialCredential(credential)
        presenter.setSocialCredential(SocialCredential(credential))
    }

    private fun setupListeners() {
        filterIcon.setOnClickListener {
            openInterestsDialog(false)
        }

        skipButton.setOnClickListener {
            presenter.skipChannel()
        }

        subscribeButton.setOnClickListener {
            if (presenter.channelToSubscribe != null) {
                showConfirmationDialog()
            }
        }
    }

    /**
     * The bottom banner loads once. The interstitial and the rewarded video are created with
     * listeners and preloaded, so a show call later can find them ready.
     */
    private fun setupAds() {
        val adRequest = AdRequest.Builder().build()
        bottomAd.loadAd(adRequest)

        interstitialAd = InterstitialAd(this).apply {
            adUnitId = getString(R.string.key_google_ads_discover_channels_interstitial)
            adListener = object : AdListener() {
                // The next interstitial is requested before advancing, so it can be loaded by the
                // time it is asked for again.
                override fun onAdClosed() {
                    requestNewInterstitial()
                    presenter.getNextChannel(true)
                }
            }
        }

        requestNewInterstitial()

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this).apply {
            rewardedVideoAdListener = object : RewardedVideoAdListener {
                // The reward is granted only through this callback. Closing the video advances
                // whether or not the reward was earned.
                override fun onRewarded(reward: RewardItem) {
                    presenter.addVideoWatchedReward()
                }

                override fun onRewardedVideoAdLeftApplication() {
                }

                override fun onRewardedVideoAdClosed() {
                    loadRewardedVideoAd()
                    presenter.getNextChannel(true)
                }

                // A load failure is only logged; showRewardedVideo then sees isLoaded as false and
                // skips straight to the next channel.
                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    Timber.e("onRewardedVideoAdFailedToLoad: %s", errorCode)
                }

                override fun onRewardedVideoAdLoaded() {

                }

                override fun onRewardedVideoStarted() {

                }

                override fun onRewardedVideoAdOpened() {

                }
            }
        }

        loadRewardedVideoAd()
    }

    /**
     * Single toggle for the channel card and its buttons; in both directions it also hides the
     * action progress and the no-more-channels layout.
     */
    private fun showChannelInfo(show: Boolean) {
        channelCardView.visibility = if (show) View.VISIBLE else View.GONE
        skipButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
        subscribeButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
        actionProgress.visibility = View.GONE
        noMoreChannelsView.visibility = View.GONE
    }

    /**
     * Skips the request when a video is already loaded, so the ad held in reserve is not replaced.
     */
    private fun loadRewardedVideoAd() {
        if (!rewardedVideoAd!!.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            rewardedVideoAd!!.loadAd(getString(R.string.key_google_ads_discover_channels_video), adRequest)
        }
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(adRequest)
    }

    /**
     * Inner class, so the button listeners can reopen the interests dialog or close the activity
     * that owns the inflated layout.
     */
    inner class NoMoreChannelsView(override val containerView: View) : LayoutContainer {

        init {
            containerView.findViewById<Button>(R.id.recommentButton).setOnClickListener {
                openInterestsDialog(false)
            }
            containerView.findViewById<Button>(R.id.closeButton).setOnClickListener {
                finish()
            }
        }
    }
}
