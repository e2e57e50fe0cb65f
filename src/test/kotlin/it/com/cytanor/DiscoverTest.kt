/*
 * Exercises channel discovery and the channel-by-search screen under Robolectric, against
 * ApiServer and YoutubeServer, which each test seeds with users and channels before Ann signs in.
 * Helpers register Bob's channels on both servers, advance the main looper, and fetch dialog
 * fragments by tag only once they are showing. subscribeAndConfirm needs a fixed order: tap
 * subscribe, wait for the confirmation dialog, let YouTube record the subscription or not, then
 * tap confirm, because confirming is checked against YouTube. Each test then asserts both what the
 * screens show and the server state: credits, skips, subscriptions, unsubscriptions and interests.
 */
package it.com.cytanor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import io.reactivex.observers.DisposableCompletableObserver
import it.com.cytanor.common.Constants.EXTRA_CHANNEL_ID
import it.com.cytanor.data.repository.SessionDataRepository
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.interactor.channel.CheckSubscribedLastChannels
import it.com.cytanor.view.channel.by_search.ChannelBySearchActivity
import it.com.cytanor.view.channel.discover.ChannelDiscoverActivity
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
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import server.YoutubeServer
import java.time.Duration
import java.time.LocalDateTime
import java.util.UUID

class DiscoverTest : AppTestBase() {

    /**
     * Ann's email. ann() throws NoSuchElementException until some ApiServer user has this address,
     * so call it only after signInToMain or returningAnn.
     */
    private val me = "ann@example.com"
    private fun ann() = ApiServer.users.first { it.email == me }
    /**
     * Reuses the user with uid "bob" when present, so every channel in a test has the same owner;
     * otherwise adds him with 100 credits, which is the base for the later 100 - 2 check.
     */
    private fun bob() = ApiServer.users.find { it.uid == "bob" } ?: ApiServer.addUser("bob", "Bob", "bob@example.com", credits = 100)

    /** Bob's channel, registered on the API and present on YouTube. */
    private fun channel(ext: String, title: String, category: Int = 1): ApiServer.Channel {
        // The channel must exist on YouTube as well as on the API. Its subsValue of 2 is what a
        // confirmed subscription moves: Ann gains 2 credits and Bob loses 2.
        YoutubeServer.addChannel(bob().email, ext, title, "All about $title")
        return ApiServer.addChannel(bob().id, ext, title, category, subsValue = 2)
    }

    /** Ann known to the API already (same uid as her Firebase sign-in), with her interests. */
    private fun returningAnn(vararg interests: Int) = ApiServer.addUser(
        UUID.nameUUIDFromBytes(me.toByteArray()).toString().replace("-", ""), "Ann", me).also { it.interests = interests.toSet() }

    /**
     * Moves the main looper's clock forward by ms and runs every post that falls due in that span,
     * so delayed dismissals and retries can happen before the next assertion.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * view!! fails while the dialog has no view yet, so call this only on a fragment obtained
     * through dialog().
     */
    private fun DialogFragment.click(id: Int) = view!!.findViewById<View>(id).performClick()
    /**
     * Counts a dialog only while it is both added and showing; a dismissed dialog or one still
     * attaching yields null.
     */
    private fun shown(a: FragmentActivity, tag: String) =
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded && it.dialog?.isShowing == true }
    /**
     * Waits until the tagged dialog is showing with a created view, then looks it up again for the
     * caller.
     */
    private fun dialog(a: FragmentActivity, tag: String): DialogFragment {
        waitUntil(tag) { shown(a, tag)?.view != null }
        return shown(a, tag)!!
    }
    /**
     * Null when no alert dialog has been shown since the last ShadowAlertDialog.reset, which is
     * why tests reset before waiting for the same message a second time.
     */
    private fun alertMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * setup() takes the activity through create, start, resume and visible, so it begins loading
     * channels straight away.
     */
    private fun openDiscover(): ChannelDiscoverActivity =
        Robolectric.buildActivity(ChannelDiscoverActivity::class.java).setup().get()

    /**
     * The card is ready for input only when the title matches and the subscribe button is visible;
     * the title alone can arrive first.
     */
    private fun waitForChannel(d: ChannelDiscoverActivity, title: String) =
        waitUntil("channel $title") { d.text(R.id.channelTitle) == title && d.findViewById<View>(R.id.subscribeButton).visibility == View.VISIBLE }

    /** Taps subscribe, plays the user subscribing on YouTube (or not), and taps confirm. */
    private fun subscribeAndConfirm(a: FragmentActivity, subscribeButton: Int, ext: String?): DialogFragment {
        a.click(subscribeButton)
        val confirm = dialog(a, "confirmationDialog")
        // A null ext leaves Ann unsubscribed on YouTube, so the confirmation that follows is
        // refused.
        ext?.let { YoutubeServer.subscribe(me, it) }
        confirm.click(R.id.confirmButton)
        return confirm
    }

    @Test
    fun discoverAsksRulesAndInterestsThenSkipsSubscribesAndRunsOut() {
        val music1 = channel("UCmusic1", "Music One")
        val music2 = channel("UCmusic2", "Music Two")
        channel("UCgame", "Game On", category = 2)
        val old = channel("UCold", "Old Times")
        // A var, because the rotation below replaces the activity and main must then point at the
        // new instance.
        var main = signInToMain(me, "Ann")
        // Ann confirmed a subscription earlier and has left it on YouTube since.
        ApiServer.subscriptions += ApiServer.Subscription(ann().id, old.id, LocalDateTime.now())
        // Granted before waiting, so the main screen can load Ann's channels without stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        waitUntil("my channels") { main.findViewById<View>(R.id.message)?.visibility == View.VISIBLE }

        // The rules must be confirmed first: confirm without the tick does nothing.
        main.click(R.id.discoverChannelsButton)
        val rules = dialog(main, "interestsDialog")
        rules.click(R.id.confirmButton)
        // Gives any delayed dismissal time to run before asserting that the unticked confirmation
        // left the dialog open.
        later(100)
        assertTrue(rules.isAdded)
        rules.view!!.findViewById<CheckBox>(R.id.confirmCheck).isChecked = true
        rules.click(R.id.confirmButton)
        // A rotation while the confirmation is saved rebuilds the dialog with its progress shown.
        followed.recreate()
        // After recreate, followed.get() returns the rebuilt activity; clicks on the old instance
        // would reach a destroyed screen.
        main = followed.get() as MainActivity
        waitUntil("rules dialog closed") { shown(main, "interestsDialog") == null }
        main.click(R.id.discoverChannelsButton)
        val discover = follow(main, ChannelDiscoverActivity::class.java)

        // No interests yet: the interests dialog comes; Music is picked and saved.
        val interests = dialog(discover, "interestsDialog")
        // The list holds six rows: row 0 selects every category and rows 1 to 5 stand for
        // categories 1 to 5. Tapping row 1 saves {1}, and tapping row 0 in the empty-dialog test
        // saves {1, 2, 3, 4, 5}.
        val rv = interests.view!!.findViewById<RecyclerView>(R.id.categoriesRecycler)
        waitUntil("categories") { rv.adapter?.itemCount == 6 }
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without this.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(1).performClick()
        interests.click(R.id.confirmButton)
        waitForChannel(discover, "Music One")
        // With interests {1} only, Game On (category 2) is never offered. Old Times is not offered
        // either, because Ann already has a subscription to it, which is why the list runs out
        // after Music Two.
        assertEquals(setOf(1), ann().interests)
        assertEquals("Music", discover.text(R.id.channelCategory))
        assertEquals("All about Music One", discover.text(R.id.channelDescription))
        assertEquals(ann().credits.toString(), discover.text(R.id.currentCredits))
        // Recent subscriptions were re-checked on YouTube: one is gone.
        waitUntil("unsubscriptions") { ann().unsubscriptions == 1 }

        // A skip is recorded on the server as the pair (Ann's id, channel id) before the next
        // channel is shown.
        discover.click(R.id.skipButton)
        waitForChannel(discover, "Music Two")
        assertTrue((ann().id to music1.id) in ApiServer.skips)

        val creditsBefore = ann().credits
        val confirm = subscribeAndConfirm(discover, R.id.subscribeButton, "UCmusic2")
        // Example: 7 credits before becomes 9 after confirming, because subsValue is 2; Bob goes
        // from 100 to 98.
        waitUntil("credits") { discover.text(R.id.currentCredits) == "${creditsBefore + 2}" }
        assertTrue(ApiServer.subscriptions.any { it.userId == ann().id && it.channelId == music2.id })
        assertEquals(creditsBefore + 2, ann().credits)
        assertEquals(100 - 2, bob().credits)
        // The confirmation dialog closes and the next load starts only after a delay, so the clock
        // is moved on 2 seconds first.
        later(2000)
        // recommentButton appears once no channel is left to offer, and the channel card is hidden
        // at the same time.
        waitUntil("no more channels") { discover.findViewById<View>(R.id.recommentButton)?.isShown == true }
        assertFalse(confirm.isAdded)
        assertEquals(View.GONE, discover.findViewById<View>(R.id.channelCardView).visibility)
    }

    @Test
    fun skipsBringInterstitialsAndThenARewardedVideoThatAddsCredits() {
        // Ann arrives with interest {1} already saved, so discovery opens straight on a channel
        // with no interests dialog.
        returningAnn(1)
        (1..16).forEach { channel("UC$it", "Channel $it") }
        signInToMain(me, "Ann")
        val discover = openDiscover()
        waitForChannel(discover, "Channel 1")
        assertNull(shown(discover, "interestsDialog"))

        // interstitialAd is private, so it is read by reflection to put a recording listener in
        // front of the app's own.
        val ad = ChannelDiscoverActivity::class.java.getDeclaredField("interstitialAd")
            .apply { isAccessible = true }.get(discover) as InterstitialAd
        val appListener = ad.adListener!!
        val interstitialsAt = mutableListOf<Int>()
        // Records the number of skips when an interstitial opens and passes only onAdClosed on to
        // the app's listener, so the app still carries on after the ad closes.
        ad.adListener = object : AdListener() {
            override fun onAdOpened() { interstitialsAt += ApiServer.skips.size }
            override fun onAdClosed() = appListener.onAdClosed()
        }
        val credits = ann().credits
        var rewardedAt = 0
        for (skip in 1..15) {
            discover.click(R.id.skipButton)
            waitUntil("skip $skip") { ApiServer.skips.size == skip && discover.text(R.id.channelTitle) == "Channel ${skip + 1}" &&
                discover.findViewById<View>(R.id.skipButton).visibility == View.VISIBLE }
            // Stops at the first skip that changes Ann's credits; rewardedAt is that skip's
            // number.
            if (ann().credits != credits) { rewardedAt = skip; break }
        }
        // Each gap must be 4 or 5 skips. For example, interstitials at 5 and 10 and a rewarded
        // video at 15 pass, and the video adds 3 credits.
        assertEquals(2, interstitialsAt.size)
        assertTrue("first interstitial after ${interstitialsAt[0]} skips", interstitialsAt[0] in 4..5)
        assertTrue("second after ${interstitialsAt[1]}", interstitialsAt[1] - interstitialsAt[0] in 4..5)
        assertTrue("rewarded video after $rewardedAt", rewardedAt - interstitialsAt[1] in 4..5)
        assertEquals(credits + 3, ann().credits)
        waitUntil("credits shown") { discover.text(R.id.currentCredits) == "${credits + 3}" }
    }

    @Test
    fun unsubscriptionsAreCountedAtMostOnceAnHour() {
        val cs = listOf(channel("UCa", "A"), channel("UCb", "B"), channel("UCc", "C"))
        signInToMain(me, "Ann")
        // All three subscriptions are dated now, but only B stays on YouTube, so a counting run
        // finds A and C gone, which makes 2.
        cs.forEach { ApiServer.subscriptions += ApiServer.Subscription(ann().id, it.id, LocalDateTime.now()) }
        YoutubeServer.subscribe(me, "UCb")
        val prefs = koinContext.rootContext.get<PreferencesHelper>()
        val credential = SocialCredential<Any>(GoogleAccountCredential.usingOAuth2(app, listOf("https://www.googleapis.com/auth/youtube")))
        // lastCheckMinutesAgo backdates the last-check preference by that many minutes (times
        // 60000 ms); null keeps whatever the previous run stored. It then runs the interactor and
        // waits for completion, and any error fails the test.
        fun check(lastCheckMinutesAgo: Long?) {
            lastCheckMinutesAgo?.let { prefs.putLong(Constants.PREF_KEY_CHECK_UNSUBSCRIPTIONS, System.currentTimeMillis() - it * 60000) }
            var done = false
            koinContext.rootContext.get<CheckSubscribedLastChannels>().execute(credential, object : DisposableCompletableObserver() {
                override fun onComplete() { done = true }
                override fun onError(e: Throwable) = throw AssertionError(e)
            })
            waitUntil("check") { done }
        }

        // Thirty minutes is inside the hour, so nothing is counted. Sixty-one is past it, so the
        // run counts 2 and stores the current time as the last check.
        check(30)
        assertEquals(0, ann().unsubscriptions)
        check(61)
        assertEquals(2, ann().unsubscriptions)
        assertTrue(System.currentTimeMillis() - prefs.getLong(Constants.PREF_KEY_CHECK_UNSUBSCRIPTIONS) < 60000)
        // The run just made holds off the next one.
        YoutubeServer.unsubscribe(me, "UCb")
        // Had this run counted, the unsubscription from B would have raised the count to 3.
        check(null)
        assertEquals(2, ann().unsubscriptions)
    }

    @Test
    fun withoutInterestsTheDialogCannotBeLeftEmptyAndSelectAllSavesEveryCategory() {
        // Category 5, so this channel appears only once select-all has saved every category.
        channel("UCtech", "Tech Talk", category = 5)
        signInToMain(me, "Ann")
        val discover = openDiscover()
        val interests = dialog(discover, "interestsDialog")
        val rv = interests.view!!.findViewById<RecyclerView>(R.id.categoriesRecycler)
        waitUntil("categories") { rv.adapter?.itemCount == 6 }

        val pleaseSelect = app.getString(R.string.select_at_least_one_category)
        // With nothing picked, both cancel and confirm only show the please-select toast; the
        // reset in between makes sure the second toast is a new one.
        interests.click(R.id.cancelButton)
        assertEquals(pleaseSelect, ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        interests.click(R.id.confirmButton)
        // Lets any delayed dismissal run, so that the dialog still being added below means confirm
        // really kept it open.
        later(300)
        assertEquals(pleaseSelect, ShadowToast.getTextOfLatestToast())
        assertTrue(interests.isAdded)
        assertEquals(emptySet<Int>(), ann().interests)
        // No channel is loaded while interests are empty, so the card title stays blank.
        assertEquals("", discover.text(R.id.channelTitle))

        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(0).performClick()
        interests.click(R.id.confirmButton)
        waitForChannel(discover, "Tech Talk")
        assertEquals(setOf(1, 2, 3, 4, 5), ann().interests)
    }

    @Test
    fun confirmingWithoutSubscribingOnYoutubeIsRefused() {
        returningAnn(1)
        val c = channel("UCm", "Music Box")
        signInToMain(me, "Ann")
        val discover = openDiscover()
        waitForChannel(discover, "Music Box")
        val credits = ann().credits

        // Confirming without a YouTube subscription shows the not-subscribed-yet alert.
        val confirm = subscribeAndConfirm(discover, R.id.subscribeButton, null)
        waitUntil("not subscribed") { alertMessage() == app.getString(R.string.not_subscribed_yet) }
        // With YouTube's quota spent, the subscription check itself fails and a different alert
        // shows.
        YoutubeServer.quotaSpent = true
        confirm.click(R.id.confirmButton)
        waitUntil("check error") { alertMessage() == app.getString(R.string.check_subscribed_error) }
        // After 3.5 seconds the dialog is still open and its confirm button is enabled and visible
        // again, so the user can retry.
        later(3500)
        assertTrue(confirm.isAdded)
        assertTrue(confirm.view!!.findViewById<View>(R.id.confirmButton).isEnabled)
        assertEquals(View.VISIBLE, confirm.view!!.findViewById<View>(R.id.confirmButton).visibility)

        // Subscribed on YouTube now, but Bob can no longer pay, so the API refuses the confirmation.
        YoutubeServer.quotaSpent = false
        YoutubeServer.subscribe(me, "UCm")
        // YouTube now reports the subscription, but Bob has no credits left, so the API refuses
        // the confirmation with the same check error.
        bob().credits = 0
        // Reset, so the wait below sees a new alert and not the one already showing the same
        // message.
        ShadowAlertDialog.reset()
        confirm.click(R.id.confirmButton)
        waitUntil("confirmation error") { alertMessage() == app.getString(R.string.check_subscribed_error) }
        later(3500)
        assertTrue(confirm.isAdded)
        // A refused confirmation records no subscription, moves no credits and leaves the same
        // channel on the card.
        assertTrue(ApiServer.subscriptions.none { it.channelId == c.id })
        assertEquals(credits, ann().credits)
        assertEquals("Music Box", discover.text(R.id.channelTitle))
    }

    @Test
    fun channelBySearchLoadsTheUserOnceAccountsAreGrantedAndKeepsRefusingAPrivateChannel() {
        channel("UCshared", "Shared Songs")
        // Private on YouTube while still registered on the API; loading it must end in the channel
        // load error.
        YoutubeServer.addChannel(bob().email, "UCpriv", "Private Songs", privacyStatus = "private")
        ApiServer.addChannel(bob().id, "UCpriv", "Private Songs")
        signInToMain(me, "Ann")
        // Signed in with Google, but with no user in the app's session yet.
        koinContext.rootContext.get<SessionDataRepository>().reset()
        val open = { ext: String -> Robolectric.buildActivity(ChannelBySearchActivity::class.java,
            Intent(app, ChannelBySearchActivity::class.java).putExtra(EXTRA_CHANNEL_ID, ext)).setup() }

        val shared = open("UCshared")
        val search = shared.get()
        // The screen asks only for GET_ACCOUNTS. Robolectric does not answer such a request, so
        // the test grants the permission and delivers the result to the activity itself.
        val asked = shadowOf(search).lastRequestedPermission
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil("channel") { search.text(R.id.channelTitle) == "Shared Songs" }
        // The first screen is torn down so that alertMessage below can only come from the second.
        shared.pause().stop().destroy()

        val refused = open("UCpriv")
        waitUntil("refused") { alertMessage() == app.getString(R.string.error_when_load_channel) }
        ShadowAlertDialog.reset()
        // Reset before recreating so the wait below sees the error shown again by the rebuilt
        // activity; the title stays empty throughout.
        refused.recreate()
        waitUntil("refused again") { alertMessage() == app.getString(R.string.error_when_load_channel) }
        assertEquals("", refused.get().text(R.id.channelTitle))
    }

    @Test
    fun sharedLinkOpensTheChannelThroughSplashAndMainAndSubscribes() {
        val c = channel("UCshared", "Shared Songs", category = 3)
        signInToMain(me, "Ann")
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        // The link opens the activity that the package manager resolves for it, as a browser would.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://landing.example?cid=UCshared")).addCategory(Intent.CATEGORY_BROWSABLE)
        // single() requires exactly one activity to resolve the browsable link, and that activity
        // must be SplashActivity.
        val opener = app.packageManager.queryIntentActivities(link, 0).single().activityInfo
        val splash = Robolectric.buildActivity(Class.forName(opener.name).asSubclass(Activity::class.java),
            link.setClassName(opener.packageName, opener.name)).setup().get()
        assertTrue(splash is SplashActivity)
        val main = follow(splash, MainActivity::class.java)
        // The cid query parameter reaches MainActivity as EXTRA_CHANNEL_ID, and MainActivity then
        // opens the search screen for it.
        assertEquals("UCshared", main.intent.getStringExtra(EXTRA_CHANNEL_ID))
        val search = follow(main, ChannelBySearchActivity::class.java)
        waitUntil("channel") { search.text(R.id.channelTitle) == "Shared Songs" }
        // Category 3 is shown as "Education".
        assertEquals("Education", search.text(R.id.channelCategory))
        assertEquals("All about Shared Songs", search.text(R.id.channelDescription))

        val credits = ann().credits
        subscribeAndConfirm(search, R.id.subscribeButton, "UCshared")
        waitUntil("confirmed") { ApiServer.subscriptions.any { it.userId == ann().id && it.channelId == c.id } }
        assertEquals(credits + 2, ann().credits)
        // The search screen finishes on its own after a delay once the confirmation succeeds.
        later(2000)
        assertTrue(search.isFinishing)
    }
}
