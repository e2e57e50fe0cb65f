/*
 * Shows a dialog that cannot be cancelled, where the user must tick a checkbox and press confirm.
 * The tap goes to the injected presenter, which calls back showProgress and closeDialog through
 * the view interface. The presenter is attached once the view exists and detached in
 * onDestroyView. It is told it is destroyed only when the hosting activity is not being recreated
 * for a configuration change, so a save already running survives rotation.
 */
package it.com.cytanor.view.rules.confirm_reading

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import it.com.cytanor.R
import it.com.cytanor.common.base.BaseDialogFragment
import org.koin.android.ext.android.releaseContext
import org.koin.standalone.inject

class RulesConfirmReadingDialogFragment : BaseDialogFragment(), RulesConfirmReadingView {

    private val presenter: RulesConfirmReadingPresenter by inject()

    var isDialogShown: Boolean = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val viewRoot = inflater.inflate(R.layout.dialog_fragment_rules_confirm_reading, container, false)
        // Back presses and outside taps cannot dismiss the dialog, so it stays open until
        // closeDialog dismisses it.
        this.isCancelable = false
        return viewRoot
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attached once the view exists, since a save still running shows its progress at once.
        presenter.attachView(this)
        setupListeners()
    }

    override fun onDestroyView() {
        presenter.detachView()
        if (activity != null && !activity!!.isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("RulesConfirmReadingDialogFragment")

        }
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String) {
        super.show(manager, tag)
        // This is set after super.show, and dismiss clears it first, so it follows only shows and
        // dismisses made through these two methods.
        isDialogShown = true
    }

    override fun dismiss() {
        isDialogShown = false
        super.dismiss()
    }

    override fun showProgress(show: Boolean) {
        // The spinner and the confirm button swap visibility, so the button cannot be pressed
        // again while a save is running.
        view!!.findViewById<ProgressBar>(R.id.loadingProgress).visibility = if (show) View.VISIBLE else View.GONE
        view!!.findViewById<Button>(R.id.confirmButton).visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun closeDialog() {

        this.dismiss()
    }

    /**
     * This runs from onActivityCreated, when the view already exists. A tap with the box unchecked
     * is ignored.
     */
    private fun setupListeners() {
        view!!.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            val checkConfirm: CheckBox = view!!.findViewById(R.id.confirmCheck)
            if (checkConfirm.isChecked)
                presenter.confirmReading()
        }

    }

}
