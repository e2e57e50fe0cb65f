/*
 * Signs the user in with a Google account and then opens the main screen. onCreate keeps any
 * channel id extra, attaches LoginPresenter and builds a GoogleApiClient. The login button starts
 * the Google sign-in intent, and onActivityResult turns the returned account's ID token into a
 * Firebase credential for the presenter. The presenter then drives showProgress, the error toast
 * or goToMainScreen, which passes the channel id on.
 */
package it.com.cytanor.view.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.Toast
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.firebase.auth.GoogleAuthProvider
import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.view.common.DialogHelper
import it.com.cytanor.view.main.MainActivity
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class LoginActivity : BaseActivity(), LoginView, OnConnectionFailedListener {

    private val presenter by inject<LoginPresenter>()

    private var channelId: String? = null

    private var googleApiClient: GoogleApiClient? = null
    /**
     * Request code shared by the sign-in launch in setupListeners and the check in
     * onActivityResult.
     */
    private val RC_GOOGLE_SIGN_IN = 9001


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The channel id is optional; when the extra is absent it stays null and goToMainScreen
        // adds no extra.
        if (intent.hasExtra(Constants.EXTRA_CHANNEL_ID)) {
            channelId = intent.getStringExtra(Constants.EXTRA_CHANNEL_ID)
        }

        presenter.attachView(this)

        setupGoogleSignIn()
        setupListeners()
    }

    override fun onDestroy() {
        presenter.detachView()
        // Only when the activity is not being recreated for a configuration change is the sign-in
        // unsubscribed and the Koin context named LoginActivity released, so a rotation does not
        // cancel the presenter's work here.
        if (!isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("LoginActivity")
        }
        super.onDestroy()
    }

    /**
     * Called by the auto-managed client when Google Play services cannot connect.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(this, R.string.sign_in_google_fail, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            if (data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result.isSuccess) {
                    // Google Sign-In was successful, send credentials to Firebase Auth
                    val account = result.signInAccount
                    if (account != null) {
                        // The ID token is available because setupGoogleSignIn requested it with
                        // the web client id; no access token is passed.
                        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                        presenter.doSignInWithGoogle(SocialCredential(credential))
                    }
                }
            } else {
                Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun showProgress(show: Boolean) {
        // Any dialog already showing is dismissed first, so repeated calls never stack dialogs and
        // showProgress(false) only closes.
        alertDialog?.dismiss()
        if (show) {
            val progressMsg = getString(R.string.wait)
            alertDialog = DialogHelper.getProgressDialog(this, progressMsg)
            alertDialog?.show()
        }
    }

    override fun showSignInErrorMessage() {
        Toast.makeText(this, R.string.sign_in_google_fail, Toast.LENGTH_LONG).show()
    }

    override fun goToMainScreen(user: User) {
        val intent = Intent(this, MainActivity::class.java)
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra(Constants.EXTRA_CHANNEL_ID, channelId)
        }
        startActivity(intent)
        // finish removes the login screen, so pressing back on the main screen does not return
        // here.
        finish()
    }

    private fun setupGoogleSignIn() {
        // Configure Google Sign In
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.key_google_web_client_id))
                .requestEmail()
                .build()

        // Create a GoogleApiClient for Google Sign In
        googleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.loginButton).setOnClickListener {
            // The request code lets onActivityResult pick out the result of this sign-in.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_GOOGLE_SIGN_IN)
        }
    }
}
