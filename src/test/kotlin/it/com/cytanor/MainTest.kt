/*
 * Checks MainActivity after sign-in: the drawer header, the reward for the first access of the
 * day, and the menu hint. It also covers switching fragments from the drawer and the order of back
 * presses, the rate and recommend intents, the server-fed rules and FAQ lists with their load
 * failure, and the credits that RewardRepository adds for each reward type. The helpers all work
 * through the main looper: they pick drawer items by id, run the queued fragment transactions, and
 * lay out lists so their rows exist before any row is read.
 */
package it.com.cytanor

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.com.cytanor.domain.dto.Reward
import it.com.cytanor.domain.repository.RewardRepository
import it.com.cytanor.view.about.AboutFragment
import it.com.cytanor.view.channel.my_channels.MyChannelsFragment
import it.com.cytanor.view.contact.ContactFragment
import it.com.cytanor.view.faq.FaqFragment
import it.com.cytanor.view.main.MainActivity
import it.com.cytanor.view.rules.RulesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.time.Duration

class MainTest : AppTestBase() {

    /** Lets the 500 ms delay of the menu hint pass; true when the hint is on screen. */
    private fun hintShown(main: MainActivity): Boolean {
        // Idles 600 ms, past the hint's 500 ms delay, so a hint that is due has appeared before
        // the text search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return main.getString(R.string.hint_menu_description) in texts(main.window.decorView)
    }

    /**
     * Null when the toolbar's coin view is not inflated yet, so the waits simply retry.
     */
    private fun coins(main: MainActivity) = main.findViewById<TextView>(R.id.toolbar_credits_view_tvw_coins)?.text?.toString()

    private fun pick(main: MainActivity, itemId: Int) {
        // Runs the same action as tapping the item; idling then commits the fragment transaction
        // it posts.
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.frameContainer)

    private fun list(main: MainActivity, id: Int, count: Int): RecyclerView {
        val rv = main.findViewById<RecyclerView>(id)
        // Waits for the adapter to hold count rows, then measures and lays out the list so
        // getChildAt returns real rows.
        waitUntil("$count rows") { rv.adapter!!.itemCount == count }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return rv
    }

    @Test
    fun mainShowsTheUserReportsTheAccessWithItsRewardAndShowsTheMenuHint() {
        val main = signInToMain("ann@example.com", "Ann")
        waitUntil("drawer header") { main.findViewById<TextView>(R.id.nav_header_home_tvw_name)?.text == "Ann" }
        assertEquals("ann@example.com", main.findViewById<TextView>(R.id.nav_header_home_tvw_email).text.toString())
        val ann = ApiServer.users.single()
        waitUntil("last access") { ann.lastAccess != null }
        // The first access of the day is rewarded with 2 credits, and the toolbar shows the same
        // figure.
        assertEquals(2, ann.credits)
        waitUntil("toolbar credits") { coins(main) == "2" }
        waitUntil("menu hint") { hintShown(main) }
        // The hint is the last child added to the window's root view, so it sits on top; tapping
        // it dismisses the hint.
        val overlay = (main.window.decorView.rootView as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        assertTrue(main.getString(R.string.hint_menu_title) in texts(overlay))
        overlay.performClick()
        assertFalse(hintShown(main))
    }

    @Test
    fun aSecondStartTheSameDayEarnsNoRewardAndShowsNoHint() {
        val first = signInToMain()
        val ann = ApiServer.users.single()
        waitUntil("first reward") { ann.credits == 2 && coins(first) == "2" }
        val firstAccess = ann.lastAccess!!
        // A second MainActivity on the same day reports the access again (lastAccess moves on) but
        // earns nothing and shows no hint.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("second report") { ann.lastAccess!! > firstAccess }
        waitUntil("toolbar credits") { coins(again) == "2" }
        assertEquals(2, ann.credits)
        assertFalse(hintShown(again))
    }

    @Test
    fun drawerOpensEachScreenAndBackGoesHomeFirst() {
        val main = signInToMain()
        assertTrue(shown(main) is MyChannelsFragment)
        // Each drawer item must replace the fragment in frameContainer and set the toolbar title
        // to its own string.
        for ((item, cls, title) in listOf(
            Triple(R.id.menu_main_rules, RulesFragment::class.java, R.string.rules),
            Triple(R.id.menu_main_faq, FaqFragment::class.java, R.string.faq),
            Triple(R.id.menu_main_contact_us, ContactFragment::class.java, R.string.contact_us),
            Triple(R.id.menu_main_about, AboutFragment::class.java, R.string.about))) {
            pick(main, item)
            assertEquals(cls, shown(main)!!.javaClass)
            assertEquals(main.getString(title), main.supportActionBar!!.title.toString())
        }
        assertTrue(main.getString(R.string.about_text) in texts(shown(main)!!.view!!))
        pick(main, R.id.menu_main_contact_us)
        assertTrue(main.getString(R.string.contact_text) in texts(shown(main)!!.view!!))
        pick(main, R.id.menu_main_home)
        assertTrue(shown(main) is MyChannelsFragment)

        pick(main, R.id.menu_main_rules)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Back presses are handled in this order: an open drawer is closed first, then a screen
        // other than home returns to home, and only on home does back finish the activity.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(main) is RulesFragment) // the open drawer is closed first (animated)
        drawer.closeDrawer(GravityCompat.START, false)
        main.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(main) is MyChannelsFragment)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerRateOpensTheStoreAndRecommendShares() {
        val main = signInToMain()
        // Drains the activities started during sign-in, so that the next one read belongs to the
        // rate action.
        while (shadowOf(main).nextStartedActivity != null) Unit
        pick(main, R.id.menu_main_rate)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=it.com.cytanor", store.dataString)
        pick(main, R.id.menu_main_recommend)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(main.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT))
        // Neither rate nor recommend replaces the home fragment.
        assertTrue(shown(main) is MyChannelsFragment)
    }

    @Test
    fun rulesListShowsTheServerRulesNumbered() {
        val main = signInToMain()
        pick(main, R.id.menu_main_rules)
        val rv = list(main, R.id.rulesRecycler, 4)
        val row = rv.getChildAt(0)
        // Rows are numbered from 1, so the first row reads "1.".
        assertEquals("1.", row.findViewById<TextView>(R.id.ruleNumber).text.toString())
        assertEquals("Subscribe only to channels you really like, and stay subscribed.",
            row.findViewById<TextView>(R.id.ruleDescription).text.toString())
        assertEquals("2.", rv.getChildAt(1).findViewById<TextView>(R.id.ruleNumber).text.toString())
    }

    @Test
    fun faqListTapShowsAndHidesTheAnswer() {
        val main = signInToMain()
        pick(main, R.id.menu_main_faq)
        val row = list(main, R.id.faqRecycler, 3).getChildAt(0)
        assertEquals("1. How do I earn credits?", row.findViewById<TextView>(R.id.faqQuestion).text.toString())
        val answer = row.findViewById<TextView>(R.id.faqAnswer)
        assertEquals(View.GONE, answer.visibility)
        // Each tap toggles the answer between GONE and VISIBLE.
        row.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertTrue(answer.text.startsWith("Subscribe to channels in Discover"))
        row.performClick()
        assertEquals(View.GONE, answer.visibility)
    }

    @Test
    fun rulesAndFaqReportALoadFailure() {
        val main = signInToMain()
        // With the server stopped, each list shows a load-error toast and hides its progress bar;
        // the reset lets the FAQ wait see a new toast.
        ApiServer.stop()
        pick(main, R.id.menu_main_rules)
        val error = main.getString(R.string.it_was_not_possible_to_load_the_information)
        waitUntil("rules error") { ShadowToast.getTextOfLatestToast() == error }
        assertEquals(View.GONE, main.findViewById<View>(R.id.loadingProgress).visibility)
        ShadowToast.reset()
        pick(main, R.id.menu_main_faq)
        waitUntil("faq error") { ShadowToast.getTextOfLatestToast() == error }
    }

    @Test
    fun aRewardAddsTheCreditsOfItsType() {
        signInToMain()
        val ann = ApiServer.users.single()
        waitUntil("daily reward") { ann.credits == 2 }
        val rewards = StandAloneContext.koinContext.rootContext.get<RewardRepository>()
        // A rewarded video adds 3 credits (2 to 5) and a channel subscription adds 1 (5 to 6). An
        // unknown type 99 adds none, yet its Completable still completes.
        rewards.add(Reward(Reward.TYPE_REWARDED_VIDEO)).blockingAwait()
        assertEquals(5, ann.credits)
        rewards.add(Reward(Reward.TYPE_CHANNEL_SUBSCRIBED)).blockingAwait()
        assertEquals(6, ann.credits)
        rewards.add(Reward(99)).blockingAwait()
        assertEquals(6, ann.credits)
    }
}
