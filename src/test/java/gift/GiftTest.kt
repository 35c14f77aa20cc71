/*
 * Drives the floating icon, the gift centre and the user-centre entry in Robolectric against the
 * local GameServer, checking views, toasts, the clipboard, started intents and recorded
 * FirebaseAnalytics events. The class setup starts the server once and records the config object
 * fetched at start. Each test's setUp resets the server, waits for a newer config object so a late
 * response cannot overwrite what the test sets, and rebinds PageListen to this test's application.
 * Helpers walk the decor view tree to find views by type, and they advance the main looper so
 * posted retries and layouts run before any assertion.
 */
package gift

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblarix.sdk.R
import com.oblarix.sdk.analytics.page.PageListen
import com.oblarix.sdk.browse.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.floats.KKIconFloatView
import com.oblarix.sdk.floats.KKNoticeFloating
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.gift_in.sub_page.bag.PresentPackFragmentHeader
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.tingle.AppHolder16
import gameserver.GameServer
import login.LoginKit
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testkit.Kit
import java.time.Duration

/** The floating icon, the gift centre (list, banners, claim) and the user centre. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    companion object {
        /** The config that the last test's start fetched; a later test waits for its own. */
        private var config: Any? = null

        /**
         * Runs once before any test of the class, and reading gameBackground right after gives
         * setUp its first baseline to compare against.
         */
        @BeforeClass @JvmStatic fun up() {
            Kit.server()
            config = AppHolder16.getConfigurator().gameBackground
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        GameServer.reset()
        // The start's /config lands on the main looper; a late one would undo a test's own config.
        Kit.waitFor { AppHolder16.getConfigurator().gameBackground.let { it != null && it !== config } }
        // This is the baseline for the next setUp, which compares by identity (!==), so even a
        // response with equal content counts as new.
        config = AppHolder16.getConfigurator().gameBackground
        // AppHolder16.init() runs once per sandbox: hook PageListen to this test's application.
        app.unregisterActivityLifecycleCallbacks(PageListen.get())
        PageListen.get().initialize()
        KXF.getInstance().onDestroy(null)
    }

    /**
     * The nanoTime suffix gives every call a fresh account name, so registering never collides
     * with an account made earlier in the run.
     */
    private fun login(): AuthUser = LoginKit.account("g" + System.nanoTime()).also { AuthInfo.saveLogInUser(it) }

    /**
     * A bare Activity taken through setup() to resumed plays the game's screen, the one the SDK
     * attaches its floating views to.
     */
    private fun game(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Lets the 555 ms retries and layout passes run. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * A pre-order, depth-first walk that lists the view itself and then every descendant. A view
     * that is not a ViewGroup yields only itself.
     */
    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    private inline fun <reified T : View> View.all() = tree().filterIsInstance<T>()

    private inline fun <reified T : View> Activity.all() = window.decorView.all<T>()

    /**
     * It ticks first so the icon's delayed attach can happen. singleOrNull gives null both when no
     * icon is attached and when more than one is, so a duplicate also fails a non-null check.
     */
    private fun icon(a: Activity): KKIconFloatView? = tick().let { a.all<KKIconFloatView>().singleOrNull() }

    /**
     * Consumes the next queued started-activity intent. The call fails if none is queued or the
     * intent targets another class.
     */
    private fun <T : Activity> started(cls: Class<T>): T = LoginKit.started(cls)

    private fun centre(game: Activity): Activity {
        // entry() only queues the intent. started() builds the activity from it, and tick() lets
        // its first requests and layout run.
        PresentPackActivity.entry(game)
        return started(PresentPackActivity::class.java).also { tick() }
    }

    /**
     * The gift list is the first RecyclerView, in tree order, whose adapter is a BaseQuickAdapter.
     */
    private fun list(c: Activity) = c.all<RecyclerView>().first { it.adapter is BaseQuickAdapter<*, *> }
    private fun adapter(c: Activity) = list(c).adapter as BaseQuickAdapter<*, *>
    private fun gifts(c: Activity) = adapter(c).data
    /**
     * The header and the empty view hang off the adapter's own layouts, so they are searched
     * there. The !! fails the test when the adapter has no such layout.
     */
    private fun header(c: Activity) = adapter(c).headerLayout!!.all<PresentPackFragmentHeader>().single()
    /**
     * This is the text of the LoadingLayout inside the empty view, such as "No gifts yet" or
     * "request failed".
     */
    private fun status(c: Activity) = adapter(c).emptyLayout!!.all<LoadingLayout>().single().text.toString()

    /**
     * The full path: tap the icon, the centre opens with two gifts, claim one, then copy its code.
     */
    @Test fun iconTapCentreListClaimClipboard() {
        login()
        val game = game()
        val icon = icon(game)!!
        assertEquals(SizeUtils.dp2px(50f), icon.layoutParams.width)
        icon.performClick()
        assertEquals("click_float_ball", FirebaseAnalytics.EVENTS.last().first)
        assertEquals(View.GONE, icon.readIcon().visibility)
        val c = started(PresentPackActivity::class.java)
        // The list fills asynchronously, and the test needs both gifts from GameServer before it
        // reads any row.
        Kit.waitFor { gifts(c).size == 2 }
        // findViewHolderForAdapterPosition only returns rows that have been laid out, hence the
        // tick.
        tick()
        assertEquals(c.getString(R.string.tingle_gift_floating_gift_bag), c.findViewById<TextView>(R.id.mTitle).text)
        assertEquals("Claim your gifts here", c.findViewById<TextView>(R.id.mGiftBagBroadHorn).text)
        // With a header layout present, BaseQuickAdapter puts it at position 0, so position 1 is
        // the first gift.
        val row = list(c).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Starter pack", row.findViewById<TextView>(R.id.cs_gb_item_title).text)
        assertEquals("100 gems", row.findViewById<TextView>(R.id.cs_gb_item_info).text)
        row.findViewById<View>(R.id.cs_gb_item_get).performClick()
        // The claim popup is the only StateLayout in the window, and its copy button reuses the
        // row's cs_gb_item_get id.
        val pop = c.all<StateLayout>().single()
        val copy = pop.findViewById<TextView>(R.id.cs_gb_item_get)
        // The label becomes "Copy code: <code>" only once the claim response arrives, and the code
        // is read back from that label.
        Kit.waitFor { copy.text.startsWith("Copy code: ") }
        assertEquals("Redeem it in the game's gift menu.", pop.findViewById<TextView>(R.id.cs_gb_dia_methods).text)
        assertEquals("100 gems", pop.findViewById<TextView>(R.id.cs_gb_dia_info).text)
        copy.performClick()
        val code = copy.text.removePrefix("Copy code: ").toString()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        // The claimed code is also logged under the "level" key of the latest platform_package
        // event.
        assertEquals(code, FirebaseAnalytics.EVENTS.last { it.first == "platform_package" }.second!!.getString("level"))
    }

    @Test fun bannersOpenPagesWithTheirFields() {
        login()
        val c = centre(game())
        // The banners arrive in the header's own adapter, apart from the gift list.
        Kit.waitFor { header(c).adapter!!.itemCount == 2 }
        val header = header(c)
        assertEquals(View.VISIBLE, header.visibility)
        val a = header.adapter!!
        // Builds and binds a fresh view-type-0 holder for position i instead of using laid-out
        // children, then clicks its item view.
        fun tap(i: Int) = a.createViewHolder(header, 0).also { a.bindViewHolder(it, i) }.itemView.performClick()
        tap(0) // webview: the in-app page
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The in-app banner opens WebViewActivity, and its url extra wraps the target in the
        // server's conversion.html with type=webview.
        assertTrue(page.getStringExtra("url")!!.startsWith(GameServer.BASE + "/conversion.html?type=webview&url="))
        tap(1) // web: a browser; none is installed here
        // No activity can handle the external open, so the SDK falls back to the retry-hint toast.
        assertEquals(c.getString(R.string.tingle_str_url_error_and_retry_hint), ShadowToast.getTextOfLatestToast())
    }

    @Test fun floatClickOpensUserCentreOrLogin() {
        val game = game()
        // When logged out, floatClick starts the login screen. After login() the same call starts
        // the gift centre, and started() asserts each class.
        AppHolder16.floatClick(game, "")
        started(AuthTinActivity::class.java)
        login()
        AppHolder16.floatClick(game, "")
        started(PresentPackActivity::class.java)
    }

    @Test fun iconShowsOnlyLoggedInWithConfigOverTheGame() {
        // The icon needs a logged-in user, a non-null gameBackground and a top activity outside
        // the SDK.
        assertNull(icon(game())) // logged out
        login()
        val bg = AppHolder16.getConfigurator().gameBackground
        AppHolder16.getConfigurator().withGameBackground(null)
        assertNull(icon(game())) // no config
        AppHolder16.getConfigurator().withGameBackground(bg)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertNotNull(icon(first.get()))
        val c = centre(first.get()) // the SDK's own screen
        // While the SDK's own screen is on top, neither activity carries the icon.
        assertTrue(c.all<KKIconFloatView>().isEmpty() && first.get().all<KKIconFloatView>().isEmpty())
        c.finish()
        // After the centre finishes, the game's pause and resume attach the icon again.
        first.pause().resume()
        assertNotNull(icon(first.get()))
        // destroying the game's activity removes it; the retry puts it on the next top activity
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        val gone = icon(second.get())!!
        second.pause().stop().destroy()
        // A null parent means the icon was detached together with the destroyed activity.
        assertNull(gone.parent)
        assertNotNull(icon(first.get()))
        // logged out: a tap tears it down instead of opening the centre
        val last = game()
        val icon = icon(last)!!
        // The user logs out without the icon seeing it, so only the tap finds the missing login.
        AuthInfo.saveLogInUser(null)
        icon.performClick()
        assertNull(icon.parent)
        // A null nextStartedActivity means the tap queued no intent.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun tipsToastOnceThenNoticeUntilClosed() {
        val user = login()
        KXF.getInstance().setNotice("Maintenance at 10")
        // The login callback receives the user as JSON, which is where the tips text that later
        // gets toasted comes from.
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        val game = game()
        assertEquals(user.tips, ShadowToast.getTextOfLatestToast())
        // The notice set on KXF shows as a KKNoticeFloating on the game activity.
        val notice = game.all<KKNoticeFloating>().single()
        assertTrue(notice.all<TextView>().any { it.text == "Maintenance at 10" })
        val toasts = ShadowToast.shownToastCount()
        Robolectric.buildActivity(Activity::class.java).setup()
        // Starting another activity adds no toast, so the tips toast is not repeated.
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The notice's last TextView closes it, and the notice is then detached.
        notice.all<TextView>().last().performClick()
        assertNull(notice.parent)
    }

    @Test fun emptyAndFailedListsAndBanners() {
        login()
        GameServer.setGifts(emptyList())
        GameServer.setBanners(emptyList())
        var c = centre(game())
        Kit.waitFor { status(c) == "No gifts yet" }
        // One banner request follows the empty gift list, and the header then stays GONE.
        Kit.waitFor { GameServer.calls("/packageGameBanner").size == 1 }
        tick()
        assertEquals(View.GONE, header(c).visibility)
        // Only the next /package call answers 500.
        GameServer.failNext("/package", 500)
        c = centre(game())
        Kit.waitFor { status(c) == "request failed" }
        // settle() lets any queued work finish, so a banner request after the failure would have
        // been counted. The count stays at 1.
        Kit.settle()
        assertEquals(1, GameServer.calls("/packageGameBanner").size) // none after a failure
    }
}
