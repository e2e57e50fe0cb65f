/*
 * Builds a spinner progress dialog with the given message that the user cannot cancel; the caller
 * must show it.
 */
package it.com.cytanor.view.common

import android.app.ProgressDialog
import android.content.Context

object DialogHelper {

    fun getProgressDialog(context: Context, message: String): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(message)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        return progressDialog
    }
}
