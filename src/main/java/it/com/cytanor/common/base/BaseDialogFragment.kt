/*
 * Gives dialog fragments the BaseView calls by passing them to the hosting activity; when the host
 * is no BaseView, nothing happens.
 */
package it.com.cytanor.common.base

import android.support.v4.app.DialogFragment
import org.koin.standalone.KoinComponent

abstract class BaseDialogFragment : DialogFragment(), BaseView, KoinComponent {

    override fun showNoInternetConnection() {
        (activity as? BaseView)?.showNoInternetConnection()
    }

    override fun restartApp() {
        (activity as? BaseView)?.restartApp()
    }
}
