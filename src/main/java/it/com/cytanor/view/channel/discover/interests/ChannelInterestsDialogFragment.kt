/*
 * Shows a non-cancelable dialog where the user picks interest categories, driven by a presenter
 * injected with Koin. The presenter is attached in onCreateView and the adapter is built in
 * onActivityCreated, before categories are requested. The presenter then calls back into
 * loadInterests, showProgress and the error and saved methods. Confirm passes the adapter's
 * selected ids to the presenter, and a successful save notifies listener and closes the dialog.
 * onDestroyView detaches the presenter, and it ends the presenter and releases the Koin context
 * only when the activity is not changing configuration.
 */
package it.com.cytanor.view.channel.discover.interests

import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import it.com.cytanor.R
import it.com.cytanor.common.base.BaseDialogFragment
import it.com.cytanor.domain.dto.Category

import kotlinx.android.synthetic.main.dialog_fragment_channel_interests.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class ChannelInterestsDialogFragment : BaseDialogFragment(), ChannelInterestsView {
    private var adapter: ChannelInterestsAdapter? = null
    private val presenter by inject<ChannelInterestsPresenter>()
    /**
     * When true, the cancel button only shows a toast, so the user must save or hit a load error
     * to leave.
     */
    var forceSave: Boolean = false
    var listener: Listener? = null

    interface Listener {
        fun onInterestsSaved()
    }

    /**
     * Changed only by this class's show and dismiss overrides.
     */
    var isDialogShown: Boolean = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_fragment_channel_interests, container, false)
        // Attached before onActivityCreated asks for categories, so the presenter's callbacks have
        // a view.
        presenter.attachView(this)
        // Back presses and outside touches cannot close it; the buttons and presenter callbacks
        // do.
        isCancelable = false
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupView must run first, because loadInterests uses adapter!! once categories arrive.
        setupView()
        setupListeners()
        presenter.getAllCategories()
    }

    override fun onStart() {
        super.onStart()

        val window = dialog.window
        if (window != null) {
            val size = Point()
            val display = activity?.windowManager?.defaultDisplay
            display?.getSize(size)

            // Width is 90% of the display; e.g. 1080 px wide gives 972 px, while height wraps the
            // content.
            window.setLayout((size.x * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        activity?.let {
            // On rotation the presenter is kept for the recreated dialog; otherwise it is shut
            // down.
            if (!it.isChangingConfigurations) {
                presenter.onDestroyed()
                this.releaseContext("ChannelInterestsDialogFragment")
            }
        }
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String) {
        super.show(manager, tag)
        isDialogShown = true
    }

    override fun dismiss() {
        isDialogShown = false
        // Dismissing while allowing state loss lets async callbacks close the dialog after state
        // has been saved without an exception.
        super.dismissAllowingStateLoss()
    }

    override fun showProgress(show: Boolean) {
        // The ?. calls skip the update when the views are not present.
        loadingProgress?.visibility = if (show) View.VISIBLE else View.GONE
        confirmButton?.isEnabled = !show
    }

    override fun showGetCategoriesErrorMessage() {
        Toast.makeText(activity, R.string.fail_to_load_the_categories, Toast.LENGTH_SHORT).show()
        // A load failure closes the dialog even when forceSave is set.
        this.dismiss()
    }

    override fun loadInterests(categories: List<Category>, interests: Set<Int>) {
        // Id 0 marks the extra row that the adapter treats as "select all" at position 0.
        val allSelectedCategory = Category(categoryId = 0, name = getString(R.string.select_all))
        (categories as MutableList).add(0, allSelectedCategory)
        // The selection is set before setCategories, so the redraw it triggers already shows the
        // saved interests.
        adapter!!.selectedCategories = interests
        adapter!!.setCategories(categories)
    }

    override fun notifyInterestsSaved() {
        Toast.makeText(activity, R.string.your_interests_have_been_updated, Toast.LENGTH_SHORT).show()
        listener?.onInterestsSaved()
        this.dismiss()
    }

    override fun showSaveInterestsErrorMessage() {
        Toast.makeText(activity, R.string.fail_to_save_the_interests, Toast.LENGTH_SHORT).show()
    }

    private fun setupListeners() {
        cancelButton.setOnClickListener {
            if (forceSave) {
                Toast.makeText(activity, R.string.select_at_least_one_category, Toast.LENGTH_SHORT).show()
            } else {
                this@ChannelInterestsDialogFragment.dismiss()
            }
        }

        confirmButton.setOnClickListener {
            // This is the adapter's live set, which excludes the select-all row's id.
            val selectedCategories = adapter!!.selectedCategories

            if (selectedCategories!!.isEmpty()) {
                Toast.makeText(activity, R.string.select_at_least_one_category, Toast.LENGTH_SHORT).show()
            } else {
                presenter.saveUserInterests(selectedCategories)
            }
        }
    }

    private fun setupView() {
        val layoutManager = LinearLayoutManager(activity)
        categoriesRecycler.setHasFixedSize(true)
        categoriesRecycler.layoutManager = layoutManager

        adapter = ChannelInterestsAdapter()
        categoriesRecycler.adapter = adapter
    }

}
