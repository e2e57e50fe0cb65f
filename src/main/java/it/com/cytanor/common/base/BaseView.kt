/*
 * Contract each view gives its presenter for offline notices and restarting the app.
 */
package it.com.cytanor.common.base

interface BaseView {

    fun showNoInternetConnection()

    fun restartApp()

}
