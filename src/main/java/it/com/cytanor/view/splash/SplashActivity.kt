/*
 * Splash screen that asks the presenter for app info. Through the view callbacks it then either
 * blocks with an update, maintenance or connection dialog, or checks for an incoming dynamic link
 * and moves on. The presenter outlives configuration changes because it is destroyed, and the
 * injection context released, only when the activity is not changing configurations. Every dialog
 * here cannot be cancelled, and each of its buttons finishes the activity.
 */
package it.com.cytanor.view.splash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.view.login.LoginActivity
import it.com.cytanor.view.main.MainActivity
import org.koin.android.ext.android.releaseContext
import org.koin.standalone.inject
import timber.log.Timber

class SplashActivity : BaseActivity(), SplashView {

    private val presenter: SplashPresenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        presenter.attachView(this)

        // A non-null bundle means the activity was recreated, so the request made on the first
        // start is not sent again.
        if (savedInstanceState == null)
            presenter.getAppInfo()
    }

    override fun onDestroy() {
        presenter.detachView()
        if (!isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("SplashActivity")

        }
        super.onDestroy()
    }

    override fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.loadingProgress).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showUpdateAvailableDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.update_available).setMessage(R.string.update_description)
                .setCancelable(false)
                .setNegativeButton(R.string.close,
                        { _, _ -> finish() })
                .setPositiveButton(R.string.go_to_play_store,
                        { _, _ -> goToPlayStore(); finish()})
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun showUnderMaintenanceDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        { _, _ -> finish() })
        // An empty message falls back to the default maintenance text.
        if (TextUtils.isEmpty(message)) builder.setMessage(R.string.maintenance_description)
        else builder.setMessage(message)
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun showErrorToConnectDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Oops").setMessage(R.string.unable_to_connect_to_app_service)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        { _, _ -> finish() })
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * The listeners are registered with the activity, so the Tasks API drops them when it stops.
     * The success result is null when the intent carries no link. On success, null or failure,
     * navigation still happens, and the cid query parameter is passed as channelId only when a
     * link is present.
     */
    override fun checkDynamicLink(isLoggedIn: Boolean) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null && pendingDynamicLinkData.link != null)
                        goToNextScreen(isLoggedIn, pendingDynamicLinkData.link?.getQueryParameter("cid"))
                    else goToNextScreen(isLoggedIn, null)

                }
                .addOnFailureListener(this) {
                    Timber.e("checkDynamicLink")
                    goToNextScreen(isLoggedIn, null)
                }
    }

    /**
     * Logged-in users go to MainActivity and others to LoginActivity. A null or empty channelId
     * adds no extra. finish keeps the splash screen out of the back stack.
     */
    private fun goToNextScreen(loggedIn: Boolean, channelId: String?) {
        val intent =
                if (loggedIn) Intent(this, MainActivity::class.java)
                else Intent(this, LoginActivity::class.java)

        if (!TextUtils.isEmpty(channelId))
            intent.putExtra(Constants.EXTRA_CHANNEL_ID, channelId)

        startActivity(intent)
        finish()
    }

    /**
     * The market URI needs an app that can handle it. If starting it throws, for example with no
     * handler installed, the same details page is opened as an https URL instead. Both intents
     * carry the same new-task flags.
     */
    private fun goToPlayStore() {
        try {
            val appPackageName = "it.com.cytanor"
            val googlePlayIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName"))
            googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(googlePlayIntent)
        } catch (e: Exception) {
            val appPackageName = "it.com.cytanor"
            val webIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(webIntent)
        }
    }

}
