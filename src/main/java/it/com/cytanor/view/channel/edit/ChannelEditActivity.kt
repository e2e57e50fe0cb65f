/*
 * Shows a screen for changing a channel's category, driven by the injected presenter. onCreate
 * passes the channel id from the intent to the presenter, which calls back into the view methods
 * to fill in the channel, load the category spinner or report errors. The update button writes the
 * chosen category onto the presenter's channel and asks the presenter to save it. The inherited
 * alertDialog holds at most one progress or error dialog at a time, and the presenter is detached
 * on every destroy but only released when the activity is truly finishing.
 */
package it.com.cytanor.view.channel.edit

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.common.collect.Iterables
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.common.Constants.LANGUAGE_ID
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.view.common.DialogHelper

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_channel_edit.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelEditActivity : BaseActivity(), ChannelEditView {
	/**
	 * Keeps the last hint shown so onDestroy can hide it if it is still on screen.
	 */
	private var hintCase: HintCase? = null
	private val presenter: ChannelEditPresenter by inject()

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_channel_edit)
		setupToolbar()
		setupListeners()
		setActionBarTitle(getString(R.string.channel_edit_title))
		presenter.attachView(this)
		// If the extra is absent, id 0 is passed to the presenter.
		presenter.getChannel(intent.getLongExtra(Constants.EXTRA_CHANNEL_ID, 0))
	}

	public override fun onDestroy() {
		if (hintCase?.view != null) hintCase?.hide()
		presenter.detachView()

		// During a configuration change the presenter and the Koin context named
		// ChannelEditActivity are kept for the recreated activity; otherwise the presenter is told
		// it is destroyed and the context is released.
		if (isChangingConfigurations.not()) {
			presenter.onDestroyed()
			releaseContext("ChannelEditActivity")
		}

		super.onDestroy()
	}

	override fun showDialogProgress(show: Boolean) {
		// Clears any current dialog first, so false just removes it and true replaces it rather
		// than stacking dialogs.
		alertDialog?.dismiss()

		if (show) {
			alertDialog = DialogHelper.getProgressDialog(this, getString(R.string.wait))
			alertDialog!!.show()
		}
	}

	override fun loadChannel(channel: Channel) {
		// A null or empty URL hides the photo; otherwise Glide loads a circular 150x150 image,
		// falling back to img_no_image if the load fails.
		if (!TextUtils.isEmpty(channel.imageUrl)) {
			Glide.with(this)
					.load(channel.imageUrl)
					.bitmapTransform(CropCircleTransformation(this))
					.error(R.drawable.img_no_image)
					.override(150, 150)
					.into(channelPhoto)

			channelPhoto.visibility = View.VISIBLE
		} else {
			channelPhoto.visibility = View.GONE
		}

		channelTitle.text = channel.title

		// Locked channels keep their category: the spinner is disabled and a message explains why.
		if (channel.isNotEditable) {
			categorySpinner.isEnabled = false
			categoryDisabledMessage.visibility = View.VISIBLE
		}
	}

	override fun showGetChannelErrorMessage() {
		// Not cancelable, so OK is the only way out, and it closes the screen.
		val dialog = AlertDialog.Builder(this)
				.setTitle("Oops")
				.setMessage(R.string.it_was_not_possible_to_load_the_channel)
				.setCancelable(false)
				.setPositiveButton(R.string.ok) { _, _ -> finish() }

		alertDialog = dialog.create()
		alertDialog!!.show()
	}

	override fun showQuotaErrorMessage() {
		val dialog = AlertDialog.Builder(this)
				.setTitle(R.string.attention)
				.setMessage(R.string.quota_exceeded_message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok) { _, _ -> finish() }

		alertDialog = dialog.create()
		alertDialog!!.show()
	}

	override fun showCategoryProgress(show: Boolean) {
		categoryProgress.visibility = if (show) View.VISIBLE else View.GONE
		categorySpinner.visibility = if (show) View.INVISIBLE else View.VISIBLE
	}

	override fun loadCategories(categories: List<Category>) {
		// Mutates the caller's list: the placeholder with id 0 takes position 0, which
		// updateChannel treats as no choice made.
		(categories as MutableList).add(0, Category(0, getString(R.string.choose_one)))
		val adapter = ArrayAdapter<Category>(this, android.R.layout.simple_spinner_dropdown_item, categories)
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		categorySpinner.adapter = adapter

		presenter.channelToEdit?.let {
			// Matches on categoryId, so [placeholder 0, A 5, B 7] with a channel in category 7
			// gives index 2; no match yields -1.
			val index = Iterables.indexOf(categories) { category -> category!!.categoryId == it.category!!.categoryId }
			categorySpinner.setSelection(index)
		}
		// Updating becomes possible only once the categories are in the spinner.
		updateButton.isEnabled = true
	}

	override fun showGetCategoriesErrorMessage() {
		Toast.makeText(this, R.string.fail_to_load_the_categories, Toast.LENGTH_SHORT).show()
	}

	override fun notifyChannelUpdated() {
		setResult(Activity.RESULT_OK)
		finish()
	}

	override fun showEditChannelErrorMessage() {
		Toast.makeText(this, R.string.failed_to_edit_channel, Toast.LENGTH_SHORT).show()
	}

	/** PRIVATE FUNCTIONS **/

	private fun setupToolbar() {
		setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
	}

	private fun setupListeners() {
		categoryHintIcon.setOnClickListener { showHint(categoryLabel, R.string.channel_add_category_hint) }
		updateButton.setOnClickListener { updateChannel() }
	}

	private fun showHint(view: View?, @StringRes descriptionId: Int) {
		if (view != null) {
			val holder = SimpleHintContentHolder.Builder(view.context)
					.setContentText(descriptionId)
					.setTitleStyle(R.style.Hint_Title)
					.setContentStyle(R.style.Hint_Content)
					.setMarginByResourcesId(R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin)
					.build()
			// Overlays the root view and highlights the target inside a circle with reveal and
			// unreveal animations.
			hintCase = HintCase(view.rootView)
					.setTarget(view, CircularShape())
					.setShapeAnimators(RevealCircleShapeAnimator(), UnrevealCircleShapeAnimator())
					.setHintBlock(holder)
			hintCase!!.show()
		}
	}

	private fun updateChannel() {
		if (categorySpinner.selectedItemPosition == 0) {
			Toast.makeText(this, R.string.please_select_a_category, Toast.LENGTH_SHORT).show()
			return
		}

		val channelToEdit = presenter.channelToEdit
		// Overwrites languageId and subsValue with fixed values and sets the selected Category
		// before handing the channel to the presenter.
		channelToEdit?.languageId = LANGUAGE_ID
		channelToEdit?.category = categorySpinner.selectedItem as Category
		channelToEdit?.subsValue = 1
		// Assumes the presenter already holds the loaded channel; a null here throws.
		presenter.updateChannel(channelToEdit!!)
	}
}
