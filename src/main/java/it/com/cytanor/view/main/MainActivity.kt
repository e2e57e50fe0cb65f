/*
 * Hosts the navigation drawer and swaps screens in one container, tagging each fragment with its
 * menu item ID so a screen already shown is not built again. On creation it builds a Google
 * sign-in client and a YouTube OAuth2 credential for the injected presenter. On a fresh start
 * only, it opens the home screen and asks the presenter to record the access, check the token and
 * decide on the menu hint. The presenter is attached in onStart and detached in onStop, and it
 * answers through the MainView methods: filling the drawer header, showing a progress dialog, hint
 * or error, or leaving for the login screen. Signing out passes through the presenter before
 * goToLoginScreen clears the Google and Firebase sessions.
 */
package it.com.cytanor.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import com.google.firebase.auth.FirebaseAuth
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

import it.com.cytanor.R
import it.com.cytanor.common.Constants
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.view.about.AboutFragment
import it.com.cytanor.view.channel.by_search.ChannelBySearchActivity
import it.com.cytanor.view.channel.my_channels.MyChannelsFragment
import it.com.cytanor.view.common.DialogHelper
import it.com.cytanor.view.contact.ContactFragment
import it.com.cytanor.view.faq.FaqFragment
import it.com.cytanor.view.login.LoginActivity
import it.com.cytanor.view.rules.RulesFragment

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_main.*

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

/**
 * Main activity contains the navigation drawer with the others screens.
 */
class MainActivity : BaseActivity(), MainView, NavigationView.OnNavigationItemSelectedListener, MyChannelsFragment.Listener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onCreate from supportFragmentManager; every tag lookup and replace goes through
     * it, so it must be set before setFragment or onBackPressed run.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Built in setupGoogleClient and managed by the activity's lifecycle; goToLoginScreen signs
     * out through it.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    // Scopes required to access YouTube
    private val SCOPES = arrayOf("https://www.googleapis.com/auth/youtube")
    // Injector
    private val presenter: MainPresenter by inject()

    //region >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> LIFECYCLE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before any setup, since the toolbar, drawer and navigation view are
        // reached through it.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Setup
        setupGoogleClient()
        // The credential must reach the presenter before the presenter checks the token further
        // down.
        setupCredential()
        setupToolbar()

        // Get fragment manager
        fragmentManager = supportFragmentManager

        // Setup the navigation drawer
        navigationView.setNavigationItemSelectedListener(this)

        // Verify if it's a fresh start
        if (savedInstanceState == null) {
            // This block runs only when there is no saved state; after recreation the fragment
            // manager restores the tagged fragment, and the access, token and hint checks are not
            // repeated.
            setFragment(R.id.menu_main_home)

            // Attach the view
            presenter.attachView(this)

            // Update last access time
            presenter.updateLastAccess()

            // Check the token
            presenter.checkToken()

            // Check menu hint to show
            presenter.checkHintMenu()

            // Open the channel passed in the extras, if any
            if (intent.hasExtra(Constants.EXTRA_CHANNEL_ID)) {
                // This local intent shadows the activity's own, so the next line uses getIntent()
                // to read the incoming extra.
                val intent = Intent(this, ChannelBySearchActivity::class.java)
                intent.putExtra(Constants.EXTRA_CHANNEL_ID, getIntent().getStringExtra(Constants.EXTRA_CHANNEL_ID))
                startActivity(intent)
            }
        }
    }

    /**
     * Runs on every start, so the drawer header is refilled through loadUserData each time the
     * activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        presenter.attachView(this)
        presenter.getCurrentUser()
    }

    override fun onResume() {
        super.onResume()
        this.checkPlayServices()
    }

    /**
     * The view is always detached. Presenter teardown and release of the Koin context named
     * "MainActivity" happen only when the stop is not part of a configuration change such as
     * rotation.
     */
    override fun onStop() {
        presenter.detachView()
        if (!isChangingConfigurations) {
            presenter.onDestroyed()
            releaseContext("MainActivity")
        }
        super.onStop()
    }

    //endregion

    //region >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> OVERRIDE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onConnectionFailed(connectionResult: ConnectionResult) = Toast.makeText(this, R.string.sign_in_google_fail, Toast.LENGTH_LONG).show()

    /**
     * Back closes an open drawer first. Otherwise, when the home fragment's tag is absent, it
     * returns to the home item instead of leaving. Only from home does it fall through to the
     * default behaviour.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else if (fragmentManager.findFragmentByTag(R.id.menu_main_home.toString()) == null) {
            changeSelectedMenu(0)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Rate and recommend return false so the drawer neither checks them nor closes. Every other
     * item closes the drawer and returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_main_rate -> {
                goToPlayStore()
                return false
            }
            R.id.menu_main_recommend -> {
                shareApp()
                return false
            }
            // Sign out does not change the fragment; the presenter later calls showWaitingDialog,
            // showSignOutErrorMessage or goToLoginScreen.
            R.id.menu_main_sign_out -> presenter.doSignOut()
            else -> setFragment(item.itemId)
        }
        drawerLayout.closeDrawers()
        return true
    }

    /**
     * The header is child 0 of the navigation view, and its image, name and email views are looked
     * up on every call.
     */
    override fun loadUserData(user: User) {
        // Get navigation header view
        val navigationHeaderView = navigationView.getHeaderView(0)
        // Get the UI references
        val imgUser = navigationHeaderView.findViewById<ImageView>(R.id.nav_header_home_img_user)
        val tvwName = navigationHeaderView.findViewById<TextView>(R.id.nav_header_home_tvw_name)
        val tvwEmail = navigationHeaderView.findViewById<TextView>(R.id.nav_header_home_tvw_email)
        // User has photo
        if (user.photoUrl != null) {
            // Show image view and load the user's picture
            imgUser.visibility = View.VISIBLE
            // The photo is loaded only when a URL exists, cropped to a circle and sized to 150 by
            // 150.
            Glide.with(this)
                    .load(user.photoUrl)
                    .bitmapTransform(CropCircleTransformation(this))
                    .override(150, 150)
                    .into(imgUser)
        }
        // Load the user's information
        tvwName.text = user.name
        tvwEmail.text = user.email
    }

    /**
     * Any earlier dialog is dismissed first, so two show(true) calls never stack dialogs and
     * show(false) simply closes the current one.
     */
    override fun showWaitingDialog(show: Boolean) {
        alertDialog?.dismiss()
        if (show) {
            val message = getString(R.string.wait)
            alertDialog = DialogHelper.getProgressDialog(this, message)
            alertDialog!!.show()
        }
    }

    override fun showSignOutErrorMessage() = Snackbar.make(drawerLayout, R.string.sign_out_error, Snackbar.LENGTH_SHORT).show()

    override fun goToLoginScreen() {
        // Firebase sign-out, opening login and finishing happen only inside the Google sign-out
        // callback. Finishing removes this activity, so back cannot return to it.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(object : ResultCallback<Status> {
            override fun onResult(status: Status) {
                FirebaseAuth.getInstance().signOut()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                finish()
            }
        })
    }

    override fun showMenuHint() {
        // The hint is posted with a 500 ms delay on a Handler of the main thread, then drawn over
        // hintMenuView with a circular reveal and unreveal.
        Handler().postDelayed({
            val simpleHintContentHolder = SimpleHintContentHolder.Builder(hintMenuView.context)
                    .setContentTitle(R.string.hint_menu_title)
                    .setContentText(R.string.hint_menu_description)
                    .setTitleStyle(R.style.Hint_Title)
                    .setContentStyle(R.style.Hint_Content)
                    .setMarginByResourcesId(R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin, R.dimen.default_margin)
                    .build()
            HintCase(hintMenuView.rootView)
                    .setTarget(hintMenuView, CircularShape())
                    .setShapeAnimators(RevealCircleShapeAnimator(), UnrevealCircleShapeAnimator())
                    .setHintBlock(simpleHintContentHolder)
                    .show()
        }, 500)
    }

    /**
     * Called by MyChannelsFragment; selects drawer position 2 through the same path as a tap.
     */
    override fun onFaqClick() = changeSelectedMenu(2)

    //endregion

    //region >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> PRIVATE METHODS <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    /**
     * Setup the credential object that is used to authorize
     * requests to the YouTube Data API
     */
    private fun setupCredential() {
        // The GoogleAccountCredential is used to authorize requests to the YouTube Data API
        val credential = GoogleAccountCredential
                .usingOAuth2(this, SCOPES.toMutableList())
                .setBackOff(ExponentialBackOff())

        // The credential retries with exponential backoff and is wrapped in SocialCredential for
        // the presenter.
        presenter.setSocialCredential(SocialCredential(credential))
    }

    /**
     * Setup the toolbar of the app
     */
    private fun setupToolbar() {
        // The toggle links the toolbar's drawer button to drawerLayout, and syncState sets the
        // icon to match the drawer's current state.
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
    }

    /**
     * Setup the google sign in client
     */
    private fun setupGoogleClient() {
        // Requests an ID token for the web client ID held in resources.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.key_google_web_client_id))
                .build()

        // With auto-manage the client connects and disconnects with this activity, and failures
        // reach onConnectionFailed, which shows a toast.
        googleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    /**
     * Set the fragment for the respective menu selected
     *
     * @param menuId menu item selected
     */
    private fun setFragment(menuId: Int) {
        // The menu ID, as a string, is the fragment tag. Picking FAQ while FAQ is shown finds its
        // tag and does nothing, and an ID with no fragment returns early.
        if (fragmentManager.findFragmentByTag(menuId.toString()) == null) {
            // Get the fragment for the respective menu item
            val fragment = getFragmentByMenuItem(menuId) ?: return
            // Change the fragment
            fragmentManager.beginTransaction()
                    .replace(R.id.frameContainer, fragment, menuId.toString())
                    .commit()
        }
    }

    /**
     * Function to get the fragment
     */
    private fun getFragmentByMenuItem(menuId: Int): Fragment? {
        // Rate, recommend and sign out are handled before this point, so they fall to null if they
        // ever arrive here.
        return when (menuId) {
            R.id.menu_main_home -> MyChannelsFragment()
            R.id.menu_main_rules -> RulesFragment()
            R.id.menu_main_faq -> FaqFragment()
            R.id.menu_main_contact_us -> ContactFragment()
            R.id.menu_main_about -> AboutFragment()
            else -> null
        }
    }

    /**
     * Function that change the selected menu of the drawer layout
     *
     * @param position integer that represents the item position to set
     */
    private fun changeSelectedMenu(position: Int) {
        // The position is an index into the menu, not an item ID. The item is checked and then
        // sent through onNavigationItemSelected.
        navigationView.menu.getItem(position).isChecked = true
        onNavigationItemSelected(navigationView.menu.getItem(position))
    }

    private fun goToPlayStore() {
        try {
            // This tries the store app first. If starting it throws, for example when no app can
            // handle the intent, the same details open in a browser instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.com.cytanor"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.com.cytanor"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(intent)
        }
    }

    private fun shareApp() {
        // Sends the plain-text share message through a chooser, so the user picks the target app.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_message))
        startActivity(Intent.createChooser(intent, getString(R.string.choose_how_do_you_want_to_share)))
    }

    /**
     * Check that Google Play services is available
     */
    private fun checkPlayServices() {
        // Runs on every resume. A resolvable problem shows Google's error dialog.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                // When the error cannot be resolved, the activity shows a toast and finishes.
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }
    //endregion
}
