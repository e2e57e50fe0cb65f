package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import it.com.cytanor.AppTestBase
import it.com.cytanor.R
import it.com.cytanor.view.login.LoginActivity
import it.com.cytanor.view.main.MainActivity
import it.com.cytanor.view.splash.SplashActivity
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/**
 * The start example (not one of the tests): runs the app from its launcher in its host, Robolectric,
 * against the two server replacements, plays the user's part and prints what each screen shows.
 * Run it with the command in README.md.
 */
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val email = "ann@example.com"
        addDeviceAccount(email)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        val login = follow(splash, LoginActivity::class.java)
        show(login)
        login.findViewById<View>(R.id.loginButton).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignInAccount.resultIntent(email, "Ann"))
        waitUntil("Main") { shadowOf(login).peekNextStartedActivity()?.component != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        showWithDrawer(main.get())
        // A channel of Ann's reaches the server (as from her other phone); then she leaves the app.
        ApiServer.addChannel(ApiServer.users.first { it.email == email }.id, "UC-ann", "Ann's channel")
        main.pause().stop().destroy()

        println("\n-- second start, same account --")
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(again)
        showWithDrawer(follow(again, MainActivity::class.java))
    }

    private fun showWithDrawer(main: Activity) {
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        show(main)
    }

    private fun show(activity: Activity) {
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("\n== ${activity.javaClass.simpleName}: ${activity.title}")
        shownTexts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
