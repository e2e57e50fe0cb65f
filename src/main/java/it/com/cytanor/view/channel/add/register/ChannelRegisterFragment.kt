/*
 * Shows a chosen YouTube channel, lets the user pick a category, and submits both as a new Channel
 * through ChannelRegisterPresenter. The host calls setSelectedChannel before the fragment is
 * shown. onActivityCreated then hands that channel to the presenter, which calls back
 * loadChannelData, and starts category loading, whose results arrive in loadCategories. The finish
 * button builds a Channel from the stored channel and the spinner choice. The presenter reports
 * progress, success or failure through the ChannelRegisterView methods, and outcomes reach the
 * host activity through Listener.
 */
package it.com.cytanor.view.channel.add.register

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

import it.com.cytanor.R
import it.com.cytanor.common.FontTextView
import it.com.cytanor.common.base.BaseFragment
import it.com.cytanor.domain.common.Constants.LANGUAGE_ID
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.view.common.DialogHelper

import jp.wasabeef.glide.transformations.CropCircleTransformation

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelRegisterFragment : BaseFragment(), ChannelRegisterView {

    /**
     * Injected lazily by Koin; attached to this fragment in onCreateView and detached in
     * onDestroyView.
     */
    private val presenter: ChannelRegisterPresenter by inject()

    private var listener: ChannelRegisterFragment.Listener? = null
    /**
     * Set by the host through setSelectedChannel; null means there is nothing to register, which
     * onActivityCreated reports to the listener and addChannel treats as a no-op.
     */
    private var selectedChannel: YoutubeChannel? = null

    /**
     * Kept so onDestroyView can hide a hint that is still on screen.
     */
    private var hintCase: HintCase? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener, otherwise attaching fails with
        // ClassCastException.
        listener =
            if (context is ChannelRegisterFragment.Listener) context
            else
                throw ClassCastException("$context must implement ChannelRegisterFragment.Listener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_channel_register, container, false)

        presenter.attachView(this)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupListeners()

        // setSelectedChannel must have been called before this point; categories are only
        // requested when a channel exists.
        if (selectedChannel == null) {
            listener?.onSelectedChannelNotExists()
        } else {
            presenter.setSelectedChannel(selectedChannel!!)

            presenter.getCategories()
        }
    }

    override fun onDestroyView() {
        // The hint is only hidden while its view is still present.
        if (hintCase != null && hintCase!!.view != null) {
            hintCase!!.hide()
        }

        presenter.detachView()

        // On a real teardown, not a configuration change, the presenter unsubscribes its use cases
        // and the Koin context named ChannelRegisterFragment is released; during a rotation
        // requests keep running and onViewAttached can restore their progress.
        activity?.let { if (!it.isChangingConfigurations) { presenter.onDestroyed(); releaseContext("ChannelRegisterFragment") }}

        super.onDestroyView()
    }

    fun setSelectedChannel(selectedChannel: YoutubeChannel) {
        this.selectedChannel = selectedChannel
    }


    /* Public View Methods */

    override fun loadChannelData(youtubeChannel: YoutubeChannel) {
        // With no image URL the photo view is hidden instead of showing the error drawable; loaded
        // images are circle-cropped, sized 150 by 150 and not cached on disk.
        if (!TextUtils.isEmpty(youtubeChannel.imageUrl)) {
            Glide.with(this)
                .load(youtubeChannel.imageUrl)
                .bitmapTransform(CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.img_no_image)
                .override(150, 150)
                .into(view!!.findViewById<ImageView>(R.id.channelPhoto))

            view!!.findViewById<ImageView>(R.id.channelPhoto).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.channelPhoto).visibility = View.GONE
        }

        view!!.findViewById<TextView>(R.id.channelTitle).text = youtubeChannel.title

        // An empty or null description shows the no_description string instead.
        if (TextUtils.isEmpty(youtubeChannel.description)) view!!.findViewById<TextView>(R.id.channelDescription).setText(R.string.no_description)
        else view!!.findViewById<TextView>(R.id.channelDescription).text = youtubeChannel.description
    }

    override fun showCategoryProgress(show: Boolean) {
        // Progress bar and spinner swap places; the spinner goes INVISIBLE rather than GONE, so it
        // keeps its layout space while loading.
        view!!.findViewById<ProgressBar?>(R.id.categoryProgress)?.setVisibility(if (show) View.VISIBLE else View.GONE)
        view!!.findViewById<Spinner?>(R.id.categorySpinner)?.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    override fun loadCategories(categories: MutableList<Category>) {
        // Inserts a placeholder with id 0 at position 0 of the given list, which addChannel treats
        // as no selection; for three loaded categories the spinner holds four items and the first
        // real category sits at position 1.
        categories.add(0, Category(0, getString(R.string.choose_one)))
        val adapter = ArrayAdapter<Category>(context, android.R.layout.simple_spinner_dropdown_item, categories)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view!!.findViewById<Spinner>(R.id.categorySpinner).adapter = adapter
    }

    override fun showGetCategoriesErrorMessage() {
        Toast.makeText(context, R.string.fail_to_load_the_categories, Toast.LENGTH_SHORT).show()
    }

    override fun showDialogProgress(show: Boolean) {
        // Any dialog held in alertDialog is dismissed first, including the existing-channel alert,
        // since both methods share that field.
        alertDialog?.dismiss()

        if (show) {
            alertDialog = DialogHelper.getProgressDialog(context!!, getString(R.string.wait))
            alertDialog?.show()
        }
    }

    override fun notifyChannelAdded() {
        listener?.onChannelAdded()
    }

    override fun showAddChannelErrorMessage() {
        Toast.makeText(context, R.string.failed_to_add_channel, Toast.LENGTH_SHORT).show()
    }

    override fun showAddExistingChannelErrorMessage() {
        // Not cancelable, so only the OK button closes it; storing it in alertDialog lets a later
        // showDialogProgress call dismiss it.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
            .setMessage(R.string.add_existing_channel)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, null)
        alertDialog = builder.create()
        alertDialog?.show()
    }


    /* Private Methods */

    private fun setupListeners() {
        // The hint icon explains the category label by highlighting it.
        view!!.findViewById<FontTextView>(R.id.categoryHintIcon).setOnClickListener {
            showHint(view!!.findViewById<TextView>(R.id.categoryLabel), R.string.channel_add_category_hint)
        }

        view!!.findViewById<Button>(R.id.finishButton).setOnClickListener { addChannel() }
    }

    /**
     * The parameter shadows the fragment's view property, so inside this method view is the hint
     * target.
     */
    private fun showHint(view: View?, descriptionId: Int) {
        view?.let {
            val holder = SimpleHintContentHolder.Builder(view.context)
                .setContentText(descriptionId)
                .setTitleStyle(R.style.Hint_Title)
                .setContentStyle(R.style.Hint_Content)
                .setMarginByResourcesId(R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin)
                .build()
            // Kept in hintCase so onDestroyView can hide it; the overlay is attached to the
            // target's root view with a circular highlight and reveal and unreveal animations.
            hintCase = HintCase(view.rootView)
                .setTarget(view, CircularShape())
                .setShapeAnimators(RevealCircleShapeAnimator(), UnrevealCircleShapeAnimator())
                .setHintBlock(holder)
            hintCase!!.show()
        }
    }

    private fun addChannel() {
        // Without a selected channel the tap does nothing.
        if (selectedChannel != null) {
            // Position 0 is the placeholder added by loadCategories; a null item covers a spinner
            // whose adapter has not been set or is empty.
            if (view!!.findViewById<Spinner>(R.id.categorySpinner).selectedItemPosition == 0
                || view!!.findViewById<Spinner>(R.id.categorySpinner).selectedItem == null)
                Toast.makeText(context, R.string.please_select_a_category, Toast.LENGTH_SHORT).show()
            else {
                // Copies id, title and image URL from the YouTube channel, adds LANGUAGE_ID and a
                // subsValue of 1, and leaves the outcome to the presenter's view callbacks.
                val channel = Channel()
                channel.languageId = LANGUAGE_ID
                channel.category = view!!.findViewById<Spinner>(R.id.categorySpinner).selectedItem as Category
                channel.externalId = selectedChannel!!.id
                channel.title = selectedChannel!!.title
                channel.imageUrl = selectedChannel!!.imageUrl
                channel.subsValue = 1
                presenter.addChannel(channel)
            }
        }
    }



    /**
     * Implemented by the host activity, as enforced in onAttach.
     */
    interface Listener {
        fun onChannelAdded()

        fun onSelectedChannelNotExists()
    }
}
