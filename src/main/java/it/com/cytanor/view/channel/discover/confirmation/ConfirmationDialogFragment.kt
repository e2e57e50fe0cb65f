/*
 * Shows a full-screen dialog where the user opens a channel on YouTube and then confirms they have
 * subscribed to it. The confirm tap is handed to ConfirmationPresenter, which checks the
 * subscription and calls back through ConfirmationView to show progress, an error, a
 * not-subscribed notice or the confirmation. The caller must set socialCredential and channel
 * before the dialog's activity is created. The presenter is attached in onCreateView and detached
 * in onDestroy. A confirmed subscription notifies the listener after a short delay and then closes
 * the dialog.
 */
package it.com.cytanor.view.channel.discover.confirmation

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import it.com.cytanor.R
import it.com.cytanor.common.GlideCircleTransform
import it.com.cytanor.common.base.BaseDialogFragment
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.SocialCredential

import kotlinx.android.synthetic.main.dialog_fragment_confirmation.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ConfirmationDialogFragment : BaseDialogFragment(), ConfirmationView {

    private val presenter: ConfirmationPresenter by inject()

    /**
     * Must be assigned before the dialog is shown; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var socialCredential: SocialCredential<Any>
    lateinit var channel: Channel
    /**
     * Optional; when null, a confirmed subscription only closes the dialog.
     */
    var listener: Listener? = null

    /**
     * Read by confirmSubscription: a count of 4 or more picks the longer delay.
     */
    var subscribeClickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Works with the window sizing in onStart so the dialog fills the screen.
        setStyle(STYLE_NORMAL, R.style.DialogFragmentFullScreenTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Attached here so presenter callbacks reach this view; onDestroy detaches it.
        presenter.attachView(this)

        return inflater.inflate(R.layout.dialog_fragment_confirmation, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The synthetic view references and the lateinit fields are first read here.
        setupListeners()
        loadChannel()
    }

    override fun onStart() {
        super.onStart()

        //This code forces dialog to be sized in to FULL SCREEN
        dialog.window?.run {
            setLayout(MATCH_PARENT, MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroy() {
        // The view is detached before the presenter is torn down, so late results are not
        // delivered to a destroyed fragment.
        presenter.detachView()
        presenter.onDestroyed()
        releaseContext("ConfirmationPresenter")
        super.onDestroy()
    }

    private fun setupListeners() {
        openChannelButton.setOnClickListener { openChannelOnYoutube() }
        cancelButton.setOnClickListener { dismiss() }
        confirmButton.setOnClickListener {
            presenter.checkSubscribed(socialCredential, channel)
        }
    }

    private fun loadChannel() {
        // The image is loaded only when youtubeChannel is present: circle-cropped, 200x200 and
        // without disk caching.
        channel.youtubeChannel?.let {
            Glide.with(this)
                    .load(it.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(GlideCircleTransform(context))
                    .override(200, 200)
                    .into(channelPhoto)
        }

        // Falls back to the channel's own title; the category is blank when it is missing.
        channelTitle.text = channel.youtubeChannel?.title ?: channel.title
        channelCategory.text = channel.category?.name ?: ""
    }

    private fun openChannelOnYoutube() {
        val channelUrl = "http://www.youtube.com/channel/${channel.externalId}"

        // Tries the YouTube app first; if it is not installed, the same URL is opened by any app
        // that handles it.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.google.android.youtube")
            intent.data = Uri.parse(channelUrl)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(channelUrl)
            startActivity(intent)
        }
    }

    override fun showConfirmProgress(visible: Boolean) {
        // INVISIBLE keeps the button's space so the layout does not shift while the progress
        // indicator shows.
        confirmButton.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showConfirmErrorMessage() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
                .setMessage(R.string.check_subscribed_error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)

        builder.create().show()
    }

    override fun showNotSubscribedMessage() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
                .setMessage(R.string.not_subscribed_yet)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)

        builder.create().show()
    }

    override fun confirmSubscription() {
        // Disabled so that further taps cannot start another check during the delay.
        confirmButton.isEnabled = false

        // Wait longer before confirming once the subscribe button has been clicked several times
        var delay: Long = if (subscribeClickCount >= 4) 3000 else 1700

        // For example, a count of 2 waits 1700 ms and a count of 5 waits 3000 ms before the
        // listener runs.
        Handler().postDelayed({
            listener?.onConfirm()

            // The fragment may have been removed during the delay; dismissing only while added
            // avoids acting on a detached fragment.
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }, delay)
    }

    interface Listener {
        fun onConfirm()
    }
}
