package it.com.cytanor.common.base

import android.app.AlertDialog
import android.support.v4.app.Fragment
import android.view.View

abstract class BaseFragment : Fragment(), BaseView {

    /**
     * The dialog the screen shows now, null until one is set; a platform type as in BaseActivity.
     */
    var alertDialog = AlertDialog::class.java.cast(null)

    /**
     * The view from onCreateView; throws before it is created or after it is destroyed.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun showNoInternetConnection() {
        (activity as? BaseView)?.showNoInternetConnection()
    }

    override fun restartApp() {
        (activity as? BaseView)?.restartApp()
    }
}
