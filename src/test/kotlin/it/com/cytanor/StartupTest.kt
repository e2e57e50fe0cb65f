/*
 * Tests app startup and the session layer. The splash screen either routes to login or main, or
 * stops at a single dialog for maintenance, an available update, an unreachable server or being
 * offline. The sign-in and sign-out tests also check that registration with the server runs off
 * the main looper's thread and how the push token moves from preferences to the server. Helpers
 * resolve beans from Koin, click an alert's positive button and then idle the looper, and mark the
 * active network as disconnected. The last tests call SessionDataRepository, UserRepository and
 * AppRepository directly to pin down the auth id string and the offline errors.
 */
package it.com.cytanor

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.design.widget.NavigationView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import it.com.cytanor.common.firebase.MyFirebaseInstanceIDService
import it.com.cytanor.data.common.ConnectionStatus
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.repository.SessionDataRepository
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.repository.AppRepository
import it.com.cytanor.domain.repository.UserRepository
import it.com.cytanor.view.login.LoginActivity
import it.com.cytanor.view.main.MainActivity
import it.com.cytanor.view.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.standalone.StandAloneContext.koinContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import server.ApiServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

class StartupTest : AppTestBase() {

    /**
     * Resolves a bean from Koin's root context, the same instance the app uses.
     */
    private inline fun <reified T : Any> bean(): T = koinContext.rootContext.get<T>()

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Waits for the splash screen's dialog and returns its title and message. */
    private fun splashDialog(): Pair<String, String> {
        // Waits for a showing alert; title and message go through string templates, so a missing
        // one reads "null".
        waitUntil("dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        return "${d.title}" to "${d.message}"
    }

    private fun clickOk() {
        // Idling after the click runs whatever the dialog's positive button posts, such as
        // finishing or opening the store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Marks the active network as a disconnected Wi-Fi network, which ConnectionStatus then
     * reports as offline.
     */
    private fun goOffline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))

    private fun headerName(main: MainActivity) = main.findViewById<TextView>(R.id.nav_header_home_tvw_name)?.text

    /**
     * Holds the API busy until a call reaches it, then sets [onMain] to whether the main looper's
     * thread is waiting in it (on a device, NetworkOnMainThreadException).
     */
    private fun holdApiUntilACall(onMain: AtomicReference<Boolean?>) {
        val held = CountDownLatch(1)
        // Holding ApiServer's monitor blocks server code that synchronizes on ApiServer, so an
        // HTTP call stays in flight long enough to be seen.
        thread {
            synchronized(ApiServer) {
                // Counted down only once the lock is held, so await() returns only after the
                // server is held.
                held.countDown()
                // Gives up after 5 seconds so a run with no call cannot hang; onMain then stays
                // null.
                val end = System.currentTimeMillis() + 5000
                while (onMain.get() == null && System.currentTimeMillis() < end) {
                    // A thread whose stack has an okhttp3.RealCall frame is one making an HTTP
                    // call to the server.
                    val callers = Thread.getAllStackTraces().filterValues { s -> s.any { it.className == "okhttp3.RealCall" } }.keys
                    if (callers.isNotEmpty()) onMain.set(Looper.getMainLooper().thread in callers) else Thread.sleep(5)
                }
            }
        }
        held.await()
    }

    @Test
    fun splashSubscribesToNewsAndOpensLoginForANewUser() {
        // Topics are cleared first, so any topic found afterwards was subscribed during this run.
        FirebaseMessaging.getInstance().subscribedTopics.clear()
        val splash = startSplash()
        follow(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
        // The splash screen subscribes to the "news_it" topic and shows no dialog on the way to
        // login.
        waitUntil("topic") { "news_it" in FirebaseMessaging.getInstance().subscribedTopics }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun splashUnderMaintenanceShowsTheServersMessage() {
        FirebaseMessaging.getInstance().subscribedTopics.clear()
        ApiServer.underMaintenance = true
        // Under maintenance, the server's own message is shown. OK only finishes the splash
        // screen, with no next screen and no topic subscribed.
        ApiServer.maintenanceMessage = "Back at noon"
        val splash = startSplash()
        assertEquals("Attention" to "Back at noon", splashDialog())
        clickOk()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.isEmpty())
    }

    @Test
    fun splashOffersTheUpdateWhenTheServerHasANewerVersion() {
        // Version 5 counts as newer than the app's, so OK opens the store listing for the app's
        // package and finishes the splash screen.
        ApiServer.latestVersion = 5
        val splash = startSplash()
        assertEquals("Update available", splashDialog().first)
        clickOk()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=it.com.cytanor", store.dataString)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun splashReportsThatItCannotConnectWhenTheServerIsDown() {
        ApiServer.stop()
        val splash = startSplash()
        assertEquals("Oops" to app.getString(R.string.unable_to_connect_to_app_service), splashDialog())
        clickOk()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun splashOfflineSaysYouAreOffline() {
        goOffline()
        val splash = startSplash()
        assertEquals("Attention" to "You are offline.", splashDialog())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun signInOpensMainWithTheUserInTheDrawer() {
        val registeredOnMain = AtomicReference<Boolean?>()
        val main = signInToMain { holdApiUntilACall(registeredOnMain) }
        // false means the registration call was caught in flight and was not on the main looper's
        // thread; null would mean no call was caught within 5 seconds.
        assertEquals(false, registeredOnMain.get())
        waitUntil("drawer header") { headerName(main) == "Ann" }
        assertEquals("ann@example.com", main.findViewById<TextView>(R.id.nav_header_home_tvw_email).text)
        val user = ApiServer.users.single { it.email == "ann@example.com" }
        assertEquals("Ann", user.name)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, user.uid)
    }

    @Test
    fun returningUserGoesFromSplashStraightToMain() {
        // Firebase still holds the account signed in on an earlier run, and the server the user.
        addDeviceAccount("bob@example.com")
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("idToken:bob@example.com:Bob", null))
        // The server already knows Bob under his Firebase uid, so the splash screen skips login.
        ApiServer.addUser(FirebaseAuth.getInstance().currentUser!!.uid, "Bob B.", "bob@example.com")
        val main = follow(startSplash(), MainActivity::class.java)
        waitUntil("drawer header") { headerName(main) == "Bob B." }
        // Auth ids take the form userId|uid; Bob is the server's first user here, so his id is 1.
        assertEquals("1|" + FirebaseAuth.getInstance().currentUser!!.uid, bean<SessionDataRepository>().getAuthIds())
    }

    @Test
    fun pushTokenIsStoredByTheServiceAndUploadedByMain() {
        val prefs = bean<PreferencesHelper>()
        val token = FirebaseInstanceId.getInstance().token
        // Creating the service stores the token in preferences. Main then uploads it to the user
        // and clears the pending preference.
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create()
        waitUntil("token stored") { prefs.getString(Constants.PREF_KEY_DEVICE_TOKEN) == token }
        signInToMain()
        waitUntil("token uploaded") { ApiServer.users.singleOrNull()?.deviceToken == token }
        waitUntil("pending token cleared") { prefs.getString(Constants.PREF_KEY_DEVICE_TOKEN) == null }
    }

    @Test
    fun signOutGoesBackToLoginWithTheSessionCleared() {
        val main = signInToMain()
        waitUntil("drawer header") { headerName(main) == "Ann" }
        val menu = main.findViewById<NavigationView>(R.id.navigationView).menu
        // Signing out must clear Firebase's user, the session user and the auth ids, so a later
        // splash routes to login again.
        main.onNavigationItemSelected(menu.findItem(R.id.menu_main_sign_out))
        follow(main, LoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(bean<SessionDataRepository>().user)
        assertEquals("", bean<SessionDataRepository>().getAuthIds())
        follow(startSplash(), LoginActivity::class.java)
    }

    @Test
    fun maintenanceComesBeforeAnUpdateAndFallsBackToTheDefaultText() {
        ApiServer.underMaintenance = true
        ApiServer.latestVersion = 5
        val splash = startSplash()
        assertEquals("Attention" to app.getString(R.string.maintenance_description), splashDialog())
        // Maintenance is checked before the version, so only its dialog shows, with the default
        // text because no message is set.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsRoutesToLoginWithoutAnError() {
        signInToMain()
        // The stored session now points at a user the server no longer has; startup then routes to
        // login without any extra dialog.
        ApiServer.users.clear()
        val dialogs = ShadowDialog.getShownDialogs().size
        follow(startSplash(), LoginActivity::class.java)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun authIdsNeedBothTheUserIdAndTheUid() {
        val session = bean<SessionDataRepository>()
        val prefs = bean<PreferencesHelper>()
        // Auth ids are "" unless both the user id and the uid are present. Removing the stored
        // user id empties them, and reset clears both the ids and the user.
        assertEquals("", session.getAuthIds())
        session.persistUser(User().apply { userId = 42; uid = "abc" })
        assertEquals("42|abc", session.getAuthIds())
        prefs.remove(Constants.PREF_KEY_USER_ID)
        assertEquals("", session.getAuthIds())
        session.persistUser(User().apply { userId = 42 })
        assertEquals("", session.getAuthIds())
        session.persistUser(User().apply { userId = 7; uid = "xyz" })
        session.reset()
        assertEquals("", session.getAuthIds())
        assertNull(session.user)
    }

    @Test
    fun offlineGivesNoInternetAndKeepsThePendingToken() {
        val status = bean<ConnectionStatus>()
        assertFalse(status.isOffline())
        // While offline, every call that reaches the network fails with NoInternetException, while
        // persistToken only writes locally and so completes, keeping "t1" pending.
        goOffline()
        assertTrue(status.isOffline())
        bean<AppRepository>().getAppInfo(Constants.LANGUAGE_ID).test().assertError(NoInternetException::class.java)
        val users = bean<UserRepository>()
        users.recoverSession().test().assertError(NoInternetException::class.java)
        users.persistToken("t1").test().assertComplete()
        users.checkToken().test().assertError(NoInternetException::class.java)
        assertEquals("t1", bean<PreferencesHelper>().getString(Constants.PREF_KEY_DEVICE_TOKEN))
        // No active network at all also counts as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertTrue(status.isOffline())
    }
}
