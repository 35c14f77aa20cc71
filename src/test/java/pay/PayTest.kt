/*
 * Drives the payment flow under Robolectric. Each test logs a fresh account in, then starts
 * PaymentTinActivity in one of two ways: through MainAgent.pay or through the PaymentProxy
 * builder. It taps a channel once the /payments answer has filled the list, then plays the pay
 * page that channel started and hands that page's result back to the screen. The PaymentListener
 * appends each outcome to results, and GameServer.calls lets the tests read back what was posted
 * to /payments and /pay. The server has to be started in up() before any test posts.
 */
package pay

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.core.view.children
import com.auth.app16.cores.data_clzz.AuthInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.nativepay.NativePay
import com.nirvana.android.ActivityManager
import com.oblarix.sdk.R
import com.oblarix.sdk.bargain.PaymentTinActivity
import com.oblarix.sdk.bargain.proxy.PaymentListener
import com.oblarix.sdk.bargain.proxy.PaymentProxy
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.utils.extra.ByAndroidPayingActivityTinBaseActivity
import com.oblarix.sdk.utils.trade.ui.PayWebViewActivityPanelTinBaseActivity
import com.rensarix.game.MainAgent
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import testkit.Kit

/** MainAgent.pay → payment screen → /payments → /pay (by mode) → result. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = Kit.server()
        /**
         * Role data in the form the game sends it. The /pay body takes roleId r9 from RoleID,
         * roleName Ann from RoleName, level 12 from RoleLevel, server s1 from ZoneID and info "60
         * gems" from ProductDesc.
         */
        const val INFO = """{"ProductDesc":"60 gems","ZoneID":"s1","RoleLevel":"12","RoleName":"Ann","ZoneName":"One","ProductName":"gems",
            "GuildName":"g","RoleID":"r9","CreateTime":1,"VIP":"0","UserID":"u","Ratio":10,"Diamond":60}"""
    }

    private lateinit var game: Activity
    /**
     * JUnit builds a new instance for each test, so results starts empty in every test. Within one
     * test it keeps growing across all the screens that test opens, as modes shows with success
     * then error.
     */
    private val results = mutableListOf<String>()
    private val listener = object : PaymentListener {
        override fun success() { results += "success" }
        override fun error() { results += "error" }
    }

    @Before fun login() {
        // Adding nanoTime to the name gives each test its own account on the shared server.
        AuthInfo.saveLogInUser(LoginKit.account("payer" + System.nanoTime()))
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityManager.setActivity(game)
        // Resets the native payment answer to unpaid, which the Alipay case in modes expects to
        // fail.
        NativePay.paid = false
    }

    /** Opens the screen through the builder; the last one is destroyed as Android would once it closed. */
    private var last: ActivityController<PaymentTinActivity>? = null
    private fun open(history: Boolean = false): PaymentTinActivity {
        last?.destroy()
        val b = PaymentProxy.getInstance().onPlayingParam(listener)
        // The history variant sets no order or money, which rejectedPay relies on.
        if (history) b.onlyQueryHistory(true) else b.payId("p1").order("o1").money("0.99").level("5").roleName("Ann").roleId("r9").info("gems").server("s1")
        // An empty string means the request passed its checks. Otherwise the returned message
        // names the missing field, as in missingFieldOrLoggedOut.
        assertEquals("", b.startPaying(game))
        // The builder only queued an Intent on the application. The screen is built from that same
        // Intent, so it sees the extras the builder set.
        last = Robolectric.buildActivity(PaymentTinActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        return last!!.get()
    }

    /** Taps the channel [name] once the /payments list is in; returns what the screen started for a result. */
    private fun PaymentTinActivity.pick(name: String): Intent? {
        val box = findViewById<ViewGroup>(R.id.pay_channels)
        // The buttons appear only after the /payments answer has been delivered on the main
        // looper.
        Kit.waitFor { box.childCount > 0 }
        box.children.first { (it as Button).text == name }.performClick()
        Kit.settle()
        // Null when the channel finished without opening a page, as Yxpay does and as a failed or
        // refused /pay does.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** Runs the started pay page, then hands its reply back to the screen. */
    private fun PaymentTinActivity.reply(started: Intent, page: (Activity) -> Unit) {
        val c = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup()
        page(c.get())
        // The page must have finished itself before its result is read.
        assertTrue(c.get().isFinishing)
        // RESULT_OK is passed whatever the page did; only the result intent the page set carries
        // the outcome.
        shadowOf(this).receiveResult(started, Activity.RESULT_OK, shadowOf(c.get()).resultIntent)
    }

    @Test fun gamePaysThroughTheScreen() {
        val agent = MainAgent().apply { onCreate(null) }
        // The reserved table maps a game amount to a price: 6 maps to 0.99, which is the money
        // later posted to /payments.
        agent.reserveCallback("""{"y_type":"dollar_json","data":"{\"6\":\"0.99\",\"30\":\"4.99\"}"}""")
        // 7.0 has no entry in that table, and the next call carries empty info; the assert below
        // shows that neither call starts a screen.
        agent.pay(INFO, "ord-7", "x", 7.0)
        agent.pay("{}", "ord-7", "x", 6.0)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        agent.pay(INFO, "ord-7", "x", 6.0)
        val screen = LoginKit.started(PaymentTinActivity::class.java)
        // Yxpay opens no page: the screen posts /pay and then closes itself.
        assertNull(screen.pick("Yxpay"))
        Kit.waitFor { screen.isFinishing }
        assertEquals("0.99", GameServer.calls("/payments").last()["money"])
        val pay = GameServer.calls("/pay").last()
        assertEquals(listOf("com.elvozo.riakkjl.099", "ord-7", "0.99", "yxpay", "r9", "Ann", "12", "s1", "60 gems"),
            listOf("payId", "order", "money", "payType", "roleId", "roleName", "level", "server", "info").map { pay[it] })
        assertEquals("Payment successful", LoginKit.toast())
        assertTrue(FirebaseAnalytics.EVENTS.any { it.first == "purchase" })
    }

    @Test fun missingFieldOrLoggedOut() {
        // Only payId is set, so the check stops at the missing server and nothing is started.
        assertEquals("what is the Server", PaymentProxy.onPlayingParam(listener).payId("p").startPaying(game))
        assertEquals("The order information is incomplete", LoginKit.toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        AuthInfo.saveLogInUser(null)
        // When logged out, startPaying still returns an empty string but opens the login screen
        // instead of the payment screen.
        assertEquals("", PaymentProxy.onPlayingParam(listener).startPaying(game))
        LoginKit.started(AuthTinActivity::class.java)
    }

    @Test fun modes() {
        var screen = open()
        // webview: the pay page, paid
        var page = screen.pick("Webview")!!
        assertTrue(page.getStringExtra("url")!!.contains("order=o1"))
        screen.reply(page) {
            val web = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // The pay page sends the test server's origin as the Referer header when it loads its
            // URL.
            assertEquals("http://127.0.0.1:18080", shadowOf(web).lastAdditionalHttpHeaders["Referer"])
            // Handing the result URL with result=1 to the page's WebViewClient is what reports
            // success.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tingle://pay?result=1")
        }
        assertEquals(listOf("success"), results)
        // native: the billing stand-in answers unpaid
        screen = open()
        page = screen.pick("Alipay")!!
        // Native channels go through ByAndroidPayingActivityTinBaseActivity, which passes the
        // channel name to NativePay as the first item of lastOrder.
        assertEquals(ByAndroidPayingActivityTinBaseActivity::class.java.name, page.component!!.className)
        screen.reply(page) {}
        assertEquals("alipay", NativePay.lastOrder!!.first)
        assertEquals(listOf("success", "error"), results)
        assertEquals("Payment failed", LoginKit.toast())
        // custom: the conversion page without /pay; back from it leaves the screen open
        screen = open()
        val pays = GameServer.calls("/pay").size
        page = screen.pick("Custom")!!
        assertTrue(page.getStringExtra("url")!!.startsWith("http://127.0.0.1:18080/conversion?/conversion.html"))
        screen.reply(page) { it.onBackPressed() }
        // An unchanged /pay count shows that the custom page posts no payment.
        assertEquals(pays, GameServer.calls("/pay").size)
        assertFalse(screen.isFinishing)
        // browser: nothing here opens the url
        assertNull(screen.pick("Browser"))
        assertEquals("The link could not be opened, please try again", LoginKit.toast())
    }

    @Test fun malformedPayAnswer() {
        val screen = open()
        // The next /pay answer fails while keeping status 200. The screen then shows the
        // data-exception string, reports error and closes.
        GameServer.failNext("/pay", 200)
        assertNull(screen.pick("Webview"))
        Kit.waitFor { screen.isFinishing }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tingle_data_exception), LoginKit.toast())
        assertEquals(listOf("error"), results)
    }

    @Test fun rejectedPay() {
        val screen = open(history = true)
        // With no order or money, the server's refusal is shown as a toast. The screen stays open
        // with its loading view hidden.
        assertNull(screen.pick("Webview"))
        assertEquals("order and money are required", LoginKit.toast())
        assertFalse(screen.isFinishing)
        assertEquals(android.view.View.GONE, screen.findViewById<android.view.View>(R.id.pay_loading).visibility)
    }
}
