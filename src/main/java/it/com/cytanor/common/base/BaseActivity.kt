package it.com.cytanor.common.base

import android.app.AlertDialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import it.com.cytanor.R
import it.com.cytanor.view.splash.SplashActivity
import org.koin.standalone.KoinComponent

abstract class BaseActivity : AppCompatActivity(), BaseView, KoinComponent {

    /**
     * The dialog the screen shows now (alert or progress), null until one is set. Class.cast gives
     * it a platform type, so screens may call it with or without a null check.
     */
    var alertDialog = AlertDialog::class.java.cast(null)

    fun setActionBarTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun showNoInternetConnection() {
        alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.you_are_offline)
                .setPositiveButton(R.string.ok, null)
                .create()
        alertDialog.show()
    }

    /**
     * Starts again from the splash screen, which recovers the session, with the task cleared.
     */
    override fun restartApp() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
