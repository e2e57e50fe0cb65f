package it.com.cytanor

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import it.com.cytanor.view.login.LoginActivity
import it.com.cytanor.view.main.MainActivity
import it.com.cytanor.view.splash.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import server.YoutubeServer

/** Starts the two server replacements around each test and plays the host's part. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun startServers() {
        ApiServer.start()
        YoutubeServer.start()
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Robolectric empties the main looper between tests, so a message that EventBus queued for the
     * main thread as a test ended is lost, and its main-thread poster would wait for it for good.
     */
    @Before
    fun freeEventBusMainThreadPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
    }

    @After
    fun stopServers() {
        ApiServer.stop()
        YoutubeServer.stop()
    }

    /** Runs the main looper until [done] holds, while the io threads answer. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of every TextView under [v]. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun addDeviceAccount(email: String) {
        shadowOf(AccountManager.get(app)).addAccount(Account(email, "com.google"))
    }

    /** The controller of the activity that [follow] started last, to recreate it as a rotation does. */
    lateinit var followed: ActivityController<*>

    /** Waits for [from] to start [cls], then creates, starts and resumes it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        waitUntil("${cls.simpleName}") { next = shadowOf(from).nextStartedActivity; next?.component != null }
        check(next!!.component?.className == cls.name) { "started ${next!!.component} instead of $cls" }
        return Robolectric.buildActivity(cls, next).setup().also { followed = it }.get()
    }

    /** Splash, then Login with the account picked in the sign-in screen ([afterPick] runs then), then Main. */
    fun signInToMain(email: String = "ann@example.com", name: String = "Ann", afterPick: () -> Unit = {}): MainActivity {
        addDeviceAccount(email)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = follow(splash, LoginActivity::class.java)
        login.findViewById<View>(R.id.loginButton).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignInAccount.resultIntent(email, name))
        afterPick()
        return follow(login, MainActivity::class.java)
    }
}
