/*
 * Drives the channel screens end to end under Robolectric against the in-test ApiServer and
 * YoutubeServer: My channels, adding, editing, deleting, sharing, paged subscribers, field hints
 * and the GetYoutubeChannel lookup. Every test starts with myChannels, which signs Ann in, sets
 * main and waits for the first load, so home(), openAdd and tap work only after it. Server state
 * is arranged before the UI acts, and because answers come back on io threads each check waits
 * through waitUntil rather than asserting at once.
 */
package it.com.cytanor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.Constants
import it.com.cytanor.data.exception.QuotaExceededException
import it.com.cytanor.domain.dto.Category
import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.domain.interactor.channel.GetYoutubeChannel
import it.com.cytanor.view.channel.add.ChannelAddActivity
import it.com.cytanor.view.channel.by_search.ChannelBySearchActivity
import it.com.cytanor.view.channel.edit.ChannelEditActivity
import it.com.cytanor.view.channel.my_channels.MyChannelsFragment
import it.com.cytanor.view.channel.subs.ChannelSubsActivity
import it.com.cytanor.view.main.MainActivity
import it.com.cytanor.view.subs.channels.SubsChannelsActivity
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
import java.time.LocalDateTime

class ChannelsTest : AppTestBase() {

    /**
     * Set by myChannels; home(), openAdd and the result checks read it, so myChannels must run
     * first in each test.
     */
    private lateinit var main: MainActivity
    /**
     * Looked up anew on each use; first throws while ApiServer has no user with Ann's address, so
     * use it only after sign-in.
     */
    private val me get() = ApiServer.users.first { it.email == "ann@example.com" }

    // ---- helpers ----

    private fun home() = main.supportFragmentManager.findFragmentByTag(R.id.menu_main_home.toString()) as MyChannelsFragment
    private fun <T : View> View.v(id: Int) = findViewById<T>(id)
    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    /**
     * Measures and lays out the list in a 1000 by 2000 box so it binds rows for its current data;
     * only rows that fit are returned, in child order.
     */
    private fun rows(rv: RecyclerView): List<View> { rv.measure(0, 0); rv.layout(0, 0, 1000, 2000); return (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun title(row: View) = row.v<TextView>(R.id.channelTitle).text.toString()
    /**
     * Calls SwipeRefreshLayout's private mListener by reflection, the same onRefresh a swipe gives
     * but without the gesture, so it depends on that field name.
     */
    private fun pull(srl: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    /**
     * Waits for the latest toast to read the given string; a toast with the same text left from
     * earlier satisfies it at once.
     */
    private fun toast(id: Int) { waitUntil("toast ${app.getString(id)}") { ShadowToast.getTextOfLatestToast() == app.getString(id) } }
    private fun dialog(id: Int): AlertDialog {
        // Matches on the message of the newest AlertDialog only; the dialog is returned so the
        // caller can press its buttons.
        waitUntil("dialog ${app.getString(id)}") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message?.toString() == app.getString(id) }
        return ShadowAlertDialog.getLatestAlertDialog()
    }
    /** Runs [block] with no network, then brings the network back. */
    private fun offline(block: () -> Unit) {
        val net = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network is what ConnectionManager.isOffline reads as offline.
        net.setActiveNetworkInfo(null)
        block()
        net.setActiveNetworkInfo(online)
    }
    private fun hintText(root: View): String? {
        // The hint popup is added as a direct child of the window's root view; the last child from
        // the hint library's package gives the shown text, and null means no hint is open.
        return (root as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
            .lastOrNull { it.javaClass.name.startsWith("com.joanfuentes") }?.let { texts(it).joinToString() }
    }

    /** Signs Ann in, gives her [titles] as channels on the API (externalIds UC0, UC1, ...) and pulls My channels. */
    private fun myChannels(vararg titles: String): RecyclerView {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        main = signInToMain()
        val rv = home().requireView().v<RecyclerView>(R.id.channelsRecycler)
        // The first load ends either with the empty message or with rows; channels are added only
        // after it, so they must appear through the pull.
        waitUntil("first load") { home().requireView().v<TextView>(R.id.message).visibility == View.VISIBLE || rv.adapter!!.itemCount > 0 }
        // Category 2 shows as Gaming, and the external ids UC0, UC1 and so on are what the share
        // test reads back.
        titles.forEachIndexed { i, t -> ApiServer.addChannel(me.id, "UC$i", t, categoryId = 2) }
        if (titles.isNotEmpty()) {
            pull(home().requireView().v(R.id.swipeRefreshLayout))
            waitUntil("my channels") { rv.adapter!!.itemCount == titles.size }
        }
        return rv
    }

    /** Taps [buttonId] on the row of [rv] at [pos]. */
    private fun tap(rv: RecyclerView, pos: Int, buttonId: Int) = rows(rv)[pos].v<View>(buttonId).performClick()

    /**
     * Checks that ChannelAddActivity was started for a result; storing its controller in followed
     * lets a test recreate it as a rotation does.
     */
    private fun openAdd(): ChannelAddActivity {
        home().requireView().v<View>(R.id.addChannelButton).performClick()
        val next = shadowOf(main).nextStartedActivityForResult
        assertEquals(ChannelAddActivity::class.java.name, next.intent.component!!.className)
        return Robolectric.buildActivity(ChannelAddActivity::class.java, next.intent).setup().also { followed = it }.get()
    }

    /**
     * The lookup answers asynchronously, so callers wait for its outcome through toast, dialog or
     * registerStep.
     */
    private fun lookUp(add: ChannelAddActivity, url: String) {
        add.v<EditText>(R.id.channelUrlEditText).setText(url)
        add.v<View>(R.id.nextButton).performClick()
    }

    private fun registerStep(add: ChannelAddActivity): View {
        // Tag 1 is the register step and 0 the chooser; the step counts as ready once its category
        // spinner has an adapter, that is when categories have loaded.
        waitUntil("register step") { add.supportFragmentManager.findFragmentByTag("1")?.view?.v<Spinner>(R.id.categorySpinner)?.adapter != null }
        return add.supportFragmentManager.findFragmentByTag("1")!!.view!!
    }

    @Test
    fun myChannelsShowEmptyMessageListOnPullOfflineViewWithReloadAndCredits() {
        val rv = myChannels()
        val view = home().requireView()
        assertEquals(app.getString(R.string.you_have_not_added_any_channels_yet), view.v<TextView>(R.id.message).text.toString())
        // The toolbar shows the user's credits from ApiServer as a plain number.
        waitUntil("credits in the toolbar") { main.v<TextView>(R.id.toolbar_credits_view_tvw_coins)?.text?.toString() == "${me.credits}" }

        // numSubs 7 should appear as the subscriber count and category 2 as Gaming.
        ApiServer.addChannel(me.id, "UCa", "Alpha", categoryId = 2).numSubs = 7
        pull(view.v(R.id.swipeRefreshLayout))
        waitUntil("list") { rv.adapter!!.itemCount == 1 && rv.visibility == View.VISIBLE }
        val row = rows(rv)[0]
        assertEquals("Alpha", title(row))
        assertEquals("Gaming", row.v<TextView>(R.id.channelCategory).text.toString())
        assertEquals("7", row.v<TextView>(R.id.subscribersQuantity).text.toString())
        assertEquals(View.GONE, view.v<TextView>(R.id.message).visibility)

        // A pull while offline swaps the list for the offline view with its reload button.
        offline {
            pull(view.v(R.id.swipeRefreshLayout))
            waitUntil("offline view") { view.findViewById<View>(R.id.reloadButton)?.isShown == true }
            assertEquals(View.GONE, rv.visibility)
        }

        // Added while offline, so reload must fetch both Alpha and Beta and hide the reload button
        // again.
        ApiServer.addChannel(me.id, "UCb", "Beta")
        view.v<Button>(R.id.reloadButton).performClick()
        waitUntil("reloaded") { rv.adapter!!.itemCount == 2 && rv.visibility == View.VISIBLE }
        assertFalse(view.v<View>(R.id.reloadButton).isShown)
    }

    @Test
    fun addChannelByUrlWithCategoryRegistersItAndReloadsMyChannels() {
        val rv = myChannels()
        YoutubeServer.addChannel("bob@example.com", "UCbob", "Bob's songs", "Songs by Bob")
        val add = openAdd()
        lookUp(add, "https://www.youtube.com/channel/UCbob/videos")
        val step = registerStep(add)
        // An opaque background keeps the chooser beneath from showing through the register step.
        assertEquals("covers the chooser", PixelFormat.OPAQUE, step.background?.opacity)
        assertEquals("Bob's songs", step.v<TextView>(R.id.channelTitle).text.toString())
        assertEquals("Songs by Bob", step.v<TextView>(R.id.channelDescription).text.toString())
        val spinner = step.v<Spinner>(R.id.categorySpinner)
        // Index 0 is the choose-one placeholder, so spinner indexes match category ids here: index
        // 3 is Education and is saved as categoryId 3.
        assertEquals(app.getString(R.string.choose_one), spinner.adapter.getItem(0).toString())
        spinner.setSelection(3)
        assertEquals("Education", (spinner.selectedItem as Category).name)
        step.v<View>(R.id.finishButton).performClick()

        waitUntil("added") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val saved = ApiServer.channels.single()
        // The saved row belongs to Ann and carries the picked category and the YouTube title.
        assertEquals(listOf(me.id, 3, 9, "Bob's songs", ApiServer.ACTIVE), listOf(saved.userId, saved.categoryId, saved.languageId, saved.title, saved.status))
        assertEquals("UCbob", saved.externalId)

        // Hands main the add screen's RESULT_OK as the platform would, which makes My channels
        // load again.
        shadowOf(main).receiveResult(Intent(main, ChannelAddActivity::class.java), Activity.RESULT_OK, null)
        waitUntil("my channels reloaded") { rv.adapter!!.itemCount == 1 }
        assertEquals("Bob's songs", title(rows(rv)[0]))
    }

    @Test
    fun addChannelReportsEmptyUrlNotFoundQuotaNoCategoryAndExisting() {
        myChannels()
        YoutubeServer.addChannel("bob@example.com", "UCbob", "Bob's songs")
        var add = openAdd()

        lookUp(add, "")
        toast(R.string.enter_the_channel_url)
        // An id YouTube does not know gives a toast, and no register step is pushed.
        lookUp(add, "https://www.youtube.com/channel/UCnobody")
        toast(R.string.no_channel_found)
        assertNull(add.supportFragmentManager.findFragmentByTag("1"))

        // Rebuilt by a rotation, the register step has lost its channel and goes back to the chooser.
        lookUp(add, "https://www.youtube.com/channel/UCbob")
        registerStep(add)
        // Uses the controller that openAdd stored; recreate builds a new instance, hence the
        // reassignment below.
        followed.recreate()
        add = followed.get() as ChannelAddActivity
        waitUntil("chooser") { add.supportFragmentManager.findFragmentByTag("1") == null }
        assertTrue(add.supportFragmentManager.findFragmentByTag("0")!!.isVisible)

        lookUp(add, "https://www.youtube.com/channel/UCbob")
        val step = registerStep(add)
        // Finishing with the placeholder still selected only toasts and saves nothing.
        step.v<View>(R.id.finishButton).performClick()
        toast(R.string.please_select_a_category)
        assertTrue(ApiServer.channels.isEmpty())

        // UCbob now belongs to another user, so Ann's attempt must show the existing-channel
        // dialog, keep the screen open and leave the server row theirs.
        val other = ApiServer.addUser("other-uid", "Other")
        ApiServer.addChannel(other.id, "UCbob", "Bob's songs")
        step.v<Spinner>(R.id.categorySpinner).setSelection(1)
        step.v<View>(R.id.finishButton).performClick()
        dialog(R.string.add_existing_channel)
        assertFalse(add.isFinishing)
        assertEquals(other.id, ApiServer.channels.single().userId)

        // YouTube's 403 is the spent quota: a dialog whose OK closes the screen.
        add.onBackPressed()
        YoutubeServer.quotaSpent = true
        lookUp(add, "https://www.youtube.com/channel/UCbob")
        dialog(R.string.quota_exceeded_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("closed") { add.isFinishing }
    }

    @Test
    fun editChannelChangesItsCategory() {
        val rv = myChannels("Alpha")
        tap(rv, 0, R.id.editChannel)
        val next = shadowOf(main).nextStartedActivityForResult
        // The channel is passed by its server id as a long extra; the default 0 would mean the
        // extra is missing.
        assertEquals(ApiServer.channels[0].id, next.intent.getLongExtra(Constants.EXTRA_CHANNEL_ID, 0))
        val edit = Robolectric.buildActivity(ChannelEditActivity::class.java, next.intent).setup().get()
        val spinner = edit.v<Spinner>(R.id.categorySpinner)
        // The update button is enabled only after categories load, which is the signal to read the
        // spinner.
        waitUntil("categories") { edit.v<View>(R.id.updateButton).isEnabled }
        assertEquals("Alpha", edit.v<TextView>(R.id.channelTitle).text.toString())
        assertEquals("Gaming", (spinner.selectedItem as Category).name)
        // Category(2, "Games") matching the selected Gaming item shows that Category equality and
        // hashing ignore the name.
        assertTrue(spinner.selectedItem in hashSetOf(Category(2, "Games")))

        // Index 5 is saved as categoryId 5 and is shown as Technology after the reload.
        spinner.setSelection(5)
        edit.v<View>(R.id.updateButton).performClick()
        waitUntil("updated") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals(5, ApiServer.channels[0].categoryId)

        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null)
        waitUntil("list reloaded") { rows(rv)[0].v<TextView>(R.id.channelCategory).text == "Technology" }
    }

    @Test
    fun deleteChannelMarksItInactiveAndDropsItFromTheList() {
        val rv = myChannels("Alpha", "Beta")
        tap(rv, 0, R.id.deleteChannel)
        dialog(R.string.do_you_want_to_delete_this_channel).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { rv.adapter!!.itemCount == 1 }
        assertEquals("Beta", title(rows(rv)[0]))
        // Deleting sets Alpha to INACTIVE on the server but keeps the row and its other fields.
        assertEquals(listOf(ApiServer.INACTIVE, ApiServer.ACTIVE), ApiServer.channels.map { it.status })
        assertEquals(listOf(2, "Alpha"), listOf(ApiServer.channels[0].categoryId, ApiServer.channels[0].title))
    }

    @Test
    fun shareChannelSendsALinkThatOpensTheChannel() {
        val rv = myChannels("Alpha")
        tap(rv, 0, R.id.shareChannel)
        // The wait toast shows at once, before the link is built, so no waiting is needed for it.
        assertEquals(app.getString(R.string.wait), ShadowToast.getTextOfLatestToast())
        var sent: Intent? = null
        waitUntil("share intent") { sent = shadowOf(main).nextStartedActivity; sent != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        assertEquals("text/plain", sent!!.type)
        val text = sent!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text format with an empty argument is the prefix; what follows it is the link.
        val prefix = app.getString(R.string.subscribe_to_my_channel, "")
        assertTrue(text, text.startsWith(prefix))
        var link: Uri? = null
        // Resolving the link through FirebaseDynamicLinks must give back the channel's external
        // id, UC0 from myChannels, in its cid parameter.
        FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(text.removePrefix(prefix))))
            .addOnSuccessListener { link = it.link }
        waitUntil("link resolved") { link != null }
        assertEquals("UC0", link!!.getQueryParameter("cid"))
    }

    @Test
    fun channelSubscribersPageOnScrollRefreshAndOpenASubscribersChannel() {
        val rv = myChannels("Alpha")
        // Pages of 3 mean the five subscribers arrive as 3 then 2.
        ApiServer.pageSize = 3
        val alpha = ApiServer.channels[0]
        val subs = (1..5).map { ApiServer.addUser("sub$it", "Sub $it", "sub$it@example.com") }
        // Sub i subscribed 11 - i hours ago, so Sub 5, at 6 hours, is the newest, and the
        // newest-first list starts with it.
        subs.forEachIndexed { i, u -> ApiServer.subscriptions += ApiServer.Subscription(u.id, alpha.id, LocalDateTime.now().minusHours(10L - i)) }
        // Sub 5 also owns a channel, category 4, shown later as Comedy.
        ApiServer.addChannel(subs[4].id, "UCsub5", "Sub five's vlog", categoryId = 4)
        YoutubeServer.addChannel("sub5@example.com", "UCsub5", "Sub five's vlog", "Daily vlog")

        tap(rv, 0, R.id.checkSubs)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(alpha.id, next.getLongExtra(Constants.EXTRA_CHANNEL_ID, 0))
        val screen = Robolectric.buildActivity(ChannelSubsActivity::class.java, next).setup().get()
        val list = screen.v<RecyclerView>(R.id.subscribersRecycler)
        waitUntil("first page") { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Sub 5", "Sub 4", "Sub 3"), rows(list).map(::title))

        // Offline, the next page fails: its loading row goes, and the same page comes on the next scroll.
        offline {
            // With 3 rows and EndlessScrollListener's threshold of 5, any downward scroll asks for
            // page 2, which fails offline.
            list.measure(0, 0); list.layout(0, 0, 1000, 40); list.scrollBy(0, 10)
            dialog(R.string.you_are_offline)
            // The failed page leaves only the 3 loaded rows, with no loading row.
            assertEquals(3, list.adapter!!.itemCount)
        }
        // Only a scroll with dy > 0 asks for a page, so the list moves up first so it can move
        // down again and ask for page 2 anew.
        list.scrollBy(0, -10); list.scrollBy(0, 10)
        // 5 rows are the 3 of page 1 plus the last 2.
        waitUntil("next page") { list.adapter!!.itemCount == 5 && list.adapter!!.getItemViewType(4) == 1 }
        assertEquals(listOf("Sub 5", "Sub 4", "Sub 3", "Sub 2", "Sub 1"), rows(list).map(::title))

        // A pull starts over from page 1, so 3 rows remain.
        pull(screen.v(R.id.swipeRefreshLayout))
        waitUntil("refreshed") { list.adapter!!.itemCount == 3 }
        assertFalse(screen.v<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)

        rows(list)[0].performClick()
        val open = shadowOf(screen).nextStartedActivity
        val theirs = Robolectric.buildActivity(SubsChannelsActivity::class.java, open).setup().get()
        assertEquals("Sub 5", theirs.supportActionBar!!.title.toString())
        val channels = theirs.v<RecyclerView>(R.id.channelsRecycler)
        waitUntil("their channels") { channels.adapter!!.itemCount == 1 }
        assertEquals("Sub five's vlog", title(rows(channels)[0]))

        rows(channels)[0].performClick()
        // Here EXTRA_CHANNEL_ID holds the string external id, while My channels passes a long
        // server id under the same key.
        val one = follow(theirs, ChannelBySearchActivity::class.java)
        assertEquals("UCsub5", one.intent.getStringExtra(Constants.EXTRA_CHANNEL_ID))
        waitUntil("channel shown") { one.v<TextView>(R.id.channelTitle).text == "Sub five's vlog" }
        assertEquals("Comedy", one.v<TextView>(R.id.channelCategory).text.toString())
        assertEquals("Daily vlog", one.v<TextView>(R.id.channelDescription).text.toString())
    }

    @Test
    fun hintsExplainTheUrlAndCategoryFields() {
        myChannels()
        YoutubeServer.addChannel("bob@example.com", "UCbob", "Bob's songs")
        val add = openAdd()
        // Hint popups are attached to the window's root view, which hintText searches.
        val root = add.v<View>(R.id.urlHintIcon).rootView
        add.v<View>(R.id.urlHintIcon).performClick()
        assertEquals(app.getString(R.string.another_channel_url_hint), hintText(root))
        (root as ViewGroup).getChildAt(root.childCount - 1).performClick()
        assertNull(hintText(root))

        lookUp(add, "https://www.youtube.com/channel/UCbob")
        registerStep(add).v<View>(R.id.categoryHintIcon).performClick()
        assertEquals(app.getString(R.string.channel_add_category_hint), hintText(root))
    }

    @Test
    fun getYoutubeChannelReadsUrlShapesAndOwnChannelAndReportsQuota() {
        myChannels()
        YoutubeServer.addChannel("ann@example.com", "UCann", "Ann's own")
        YoutubeServer.addChannel("bob@example.com", "UCbob", "Bob's songs", username = "bobsongs")
        // Takes the interactor from Koin to test the lookup without the add screen.
        val interactor = koinContext.rootContext.get<GetYoutubeChannel>()
        val credential = SocialCredential<Any>(GoogleAccountCredential.usingOAuth2(app, listOf("https://www.googleapis.com/auth/youtube")))
        // Returns the channel id on success or the Throwable on error; either way it waits for the
        // io answer.
        fun look(url: String?): Any {
            var out: Any? = null
            interactor.execute(credential, url, object : DisposableSingleObserver<YoutubeChannel>() {
                override fun onSuccess(t: YoutubeChannel) { out = t.id }
                override fun onError(e: Throwable) { out = e }
            })
            waitUntil("lookup of $url") { out != null }
            return out!!
        }
        // The id or user name is the segment after /channel/ or /user/ on a youtube.com subdomain.
        assertEquals("UCbob", look("https://m.youtube.com/channel/UCbob/featured?view=0"))
        assertEquals("UCbob", look("https://www.youtube.com/user/bobsongs/videos"))
        // Other shapes look nothing up: the channel is not found.
        assertEquals("", look("https://youtube.com/channel/UCbob"))
        assertEquals("", look("https://www.youtube.com/channel/"))
        // No URL is the signed-in account's own channel.
        assertEquals("UCann", look(""))
        YoutubeServer.quotaSpent = true
        assertTrue(look("") is QuotaExceededException)
    }
}
