/*
 * Lets the user enter a YouTube channel URL and passes it, with a Google OAuth2 credential, to the
 * injected presenter, which answers through the ChannelChooseView callbacks. onCreateView inflates
 * the layout and attaches the presenter. onActivityCreated then builds the credential and wires
 * the buttons, so a search can only start once a credential exists. When the presenter asks for
 * authorization, the fragment launches the recovery intent; if that returns RESULT_OK, it repeats
 * the lookup with the stored credential. A found channel is passed to the host activity, which
 * must implement OnChannelSelectedListener.
 */
package it.com.cytanor.view.channel.add.choose

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.util.ExponentialBackOff
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

import it.com.cytanor.R
import it.com.cytanor.common.KeyboardHelper
import it.com.cytanor.common.base.BaseFragment
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel

import java.util.Arrays

import kotlinx.android.synthetic.main.fragment_channel_choose.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelChooseFragment : BaseFragment(), ChannelChooseView {

    /**
     * Resolved lazily by Koin on first access, which happens in onCreateView when the view is
     * attached.
     */
    private val presenter: ChannelChoosePresenter by inject()

    private var onChannelSelectedListener: OnChannelSelectedListener? = null

    private var hintCase: HintCase? = null
    /**
     * Set in setupCredential. The !! in onActivityResult and in the next-button listener relies on
     * onActivityCreated having run before either can fire.
     */
    private var socialCredential: SocialCredential<Any>? = null

    /**
     * Links the intent launched in requestAuthPermission to the result checked in
     * onActivityResult; results with other request codes are ignored.
     */
    private val RC_AUTHORIZATION = 1001

    /**
     * Spread into a list in setupCredential, so adding scopes here widens what the credential
     * requests.
     */
    private val SCOPES = arrayOf("https://www.googleapis.com/auth/youtube")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing at attach time lets goToNextScreen use !! on the listener without a null check.
        if (context !is OnChannelSelectedListener) {
            throw ClassCastException(context.toString()
                    + " must implement ChannelChooseFragment.OnChannelSelectedListener")
        } else {
            this.onChannelSelectedListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_channel_choose, container, false)
        // Attaching here lets the presenter's onViewAttached restore the progress indicator if a
        // lookup was still running when the view was recreated.
        presenter.attachView(this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupCredential()
        setupListeners()
    }

    override fun onDestroyView() {
        presenter.detachView()
        // On a configuration change only the view is detached, so the presenter and its running
        // request survive. Otherwise the request is unsubscribed and the Koin context is released.
        // A null activity makes the comparison false, so that cleanup is skipped.
        if (activity?.isChangingConfigurations() == false) {
            presenter.onDestroyed()
            releaseContext("ChannelChooseFragment")
        }
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == RC_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                // Retries with the edit text's current contents, so any edits made before the
                // consent screen opened are used.
                presenter.getChannelByUrl(socialCredential!!, channelUrlEditText.text.toString())
            } else {
                // Any result other than RESULT_OK, including the user backing out, shows this
                // message and starts no new lookup.
                Toast.makeText(context, R.string.you_need_to_grant_permissions_to_use_the_app, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun showAnotherChannelProgress(show: Boolean) {
        searchingChannelProgress.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showChannelNotFoundMessage() {
        Toast.makeText(context, R.string.no_channel_found, Toast.LENGTH_SHORT).show()
    }

    override fun showSearchChannelErrorMessage() {
        // Not cancelable, so only OK closes it, and the user stays on this screen to try again.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
                .setMessage(R.string.error_search_channel)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun showQuotaErrorMessage() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
                .setMessage(R.string.quota_exceeded_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                    activity?.finish()
                }
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun requestAuthPermission(exception: Exception) {
        // The cast holds because checkActionError calls this only for
        // UserRecoverableAuthIOException; passing any other exception would throw
        // ClassCastException.
        startActivityForResult((exception as UserRecoverableAuthIOException).intent, RC_AUTHORIZATION)
    }

    override fun goToNextScreen(channel: YoutubeChannel) {
        onChannelSelectedListener!!.onChannelSelected(channel)
    }

    private fun setupCredential() {
        // ExponentialBackOff makes the credential retry token requests with growing delays instead
        // of failing on the first error.
        val credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(*SCOPES)).setBackOff(ExponentialBackOff())
        socialCredential = SocialCredential(credential)
    }

    private fun setupListeners() {
        urlHintIcon.setOnClickListener {
            showHint(channelUrlEditText, R.string.another_channel_url_hint)
        }

        nextButton.setOnClickListener {
            // An empty field only shows a toast. No request is made and no progress is shown.
            if (TextUtils.isEmpty(channelUrlEditText.text.toString())) {
                Toast.makeText(context, R.string.enter_the_channel_url, Toast.LENGTH_SHORT).show()
            } else {
                // The keyboard is hidden before the search starts, so the progress indicator and
                // later messages are not covered.
                KeyboardHelper.hideKeyboard(context, channelUrlEditText)
                presenter.getChannelByUrl(socialCredential!!, channelUrlEditText.text.toString())
            }
        }
    }

    /**
     * Does nothing for a null view. Otherwise it overlays the whole root view with a circular
     * reveal around the target and the text from descriptionId, and keeps the HintCase in
     * hintCase.
     */
    private fun showHint(view: View?, descriptionId: Int) {
        if (view != null) {
            val holder = SimpleHintContentHolder.Builder(view.context)
                    .setContentText(descriptionId)
                    .setTitleStyle(R.style.Hint_Title)
                    .setContentStyle(R.style.Hint_Content)
                    .setMarginByResourcesId(R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin)
                    .build()
            hintCase = HintCase(view.rootView)
                    .setTarget(view, CircularShape())
                    .setShapeAnimators(RevealCircleShapeAnimator(), UnrevealCircleShapeAnimator())
                    .setHintBlock(holder)

            this.hintCase?.show()
        }
    }

    /**
     * The host activity must implement this. The check in onAttach enforces it.
     */
    interface OnChannelSelectedListener {
        fun onChannelSelected(youtubeChannel: YoutubeChannel)
    }
}
