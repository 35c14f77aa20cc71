/*
 * Robolectric tests that drive the SDK against a local GameServer started once in up. Helpers turn
 * asynchronous HttpHelper calls into blocking ones through Kit.waitFor, and register a fresh user
 * so each test has its own session. Another helper builds a game Activity with a MainAgent whose
 * ChannelAgent.EVENTS list records what reaches the game. The tests then check the requests
 * GameServer recorded, the stored AuthInfo and KKUtil state, and the intents and views that
 * result.
 */
package core

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.alipay.sdk.m.b.`b$$ExternalSyntheticApiModelOutline0` as Outline
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.api_helper.*
import com.auth.app16.cores.data_clzz.*
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ImgLoaderCallback
import com.auth.app16.cores.utils.callback.CallbackManager
import com.auth.app16.cores.utils.callback.IGlobalCallback
import com.auth.app16.cores.utils.netUrl
import com.auth.app16.cores.widgets.StatusBarView
import com.auth.app16.libls.autosize.AutoSizeConfig
import com.auth.app16.libls.shape.drawable.ShapeDrawable
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.nirvana.android.ActivityManager
import com.nirvana.channel.ChannelAgent
import com.oblarix.sdk.bargain.PaymentTinActivity
import com.oblarix.sdk.global_api.Hole
import com.oblarix.sdk.global_api.historyCrash
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.crash.KKCrashUtils
import com.rensarix.game.MainAgent
import gameserver.GameServer
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.Kit

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    companion object {
        /**
         * Starts the local server once, before any test in the class runs.
         */
        @BeforeClass @JvmStatic fun up() = Kit.server()
    }

    /**
     * The Robolectric application, cast to TinsContext so tests can run its onCreate again.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TinsContext

    /**
     * Posts, then blocks until the callback has stored a result. r!! relies on waitFor returning
     * only once r is set.
     */
    private fun <T> call(h: HttpHelper, clazz: Class<T>): HttpResult<T> {
        var r: HttpResult<T>? = null
        h.post(clazz = ClazzParse(clazz)) { r = it }
        Kit.waitFor { r != null }
        return r!!
    }

    private fun login(): AuthUser {
        // The nanoTime suffix keeps every registered name unique across tests and runs.
        val name = "u" + System.nanoTime()
        var user: AuthUser? = null
        // The same value goes to pass and verify. A failed registration leaves user null, so
        // user!! ends the test there.
        call(HttpHelper.newInstance().url("/register").addParam("user", name).addParam("pass", "p").addParam("verify", "p"),
            AuthUser::class.java).success { user = it }
        // Saving makes this user the current session, and its uid and token then go into later
        // requests, as the /sms check shows.
        AuthInfo.saveLogInUser(user)
        return user!!
    }

    private fun agent(): Pair<Activity, MainAgent> {
        // setup drives the activity to resumed, and setActivity makes it the activity later
        // payment intents are started from.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityManager.setActivity(game)
        // EVENTS is cleared after onCreate, so each test sees only the events it causes.
        return game to MainAgent().apply { onCreate(null); ChannelAgent.EVENTS.clear() }
    }

    // the start runs with the app and fetches the config; BgView redraws when it is in
    @Test fun startFetchesConfig() {
        // The Robolectric application must be the SDK's global context.
        assertSame(app, TinsContext.getContext())
        assertTrue(TinsEquips.getInstance().isReady)
        var redraw = false
        // Registered before onCreate so the redraw signal from the new start is not missed.
        CallbackManager.getInstance().addCallback("BgView", IGlobalCallback<Boolean> { redraw = true })
        app.onCreate()
        // Waits for both signals, since the config fetch and the redraw can finish in either
        // order.
        Kit.waitFor { redraw && TinsEquips.getInstance().gameApiUrl != null }
        assertEquals(GameServer.BASE + "/bg.png", TinsEquips.getInstance().gameBackground.gameBackground)
        assertEquals("1001", GameServer.calls("/config").last()["game_id"])
    }

    // a stored crash is uploaded then cleared; a stored session gets a fresh token
    @Test fun startUploadsCrashAndRefreshesSession() {
        val user = login()
        // The crash text saved now is what the next start uploads to /error.
        KKUtil.saveCrash("boom")
        app.onCreate()
        // An empty crash info means the upload succeeded and cleared it, and a token different
        // from the registered one means the session was refreshed.
        Kit.waitFor { KKUtil.getCrashInfo() == "" && AuthInfo.token != user.token }
        assertTrue(GameServer.errors().contains("boom"))
        assertTrue(Hole.ins.refreshToken)
        assertEquals(user.userid, AuthInfo.userid)
    }

    // a rejected token ends the session and reaches the game as a logout
    @Test fun rejectedTokenLogsOut() {
        // The agent must exist before the start so the logout reaches its EVENTS.
        agent()
        // A session the server does not know, with only userid and token set.
        AuthInfo.saveLogInUser(GsonUtils.fromJson("""{"userid":"1","token":"bad"}""", AuthUser::class.java))
        app.onCreate()
        Kit.waitFor { AuthInfo.isLoginOut() }
        // logout is the only event because agent cleared EVENTS beforehand.
        assertEquals(listOf("logout"), ChannelAgent.EVENTS)
    }

    /**
     * Checks both halves of KKCrashUtils and the retry of the /error upload: a failed upload keeps
     * the log, and the next upload succeeds and clears it.
     */
    @Test fun crashLogKeptAfterFailedUpload() {
        var handed: Throwable? = null
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // A recording handler is installed first, so init wraps it as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed = e }
        KKCrashUtils.getInstance().init(app)
        val e = RuntimeException("kaboom")
        // Calls the installed handler directly instead of letting a thread die.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)
        // Restores the real handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler(before)
        // The same exception object reaches the earlier handler after the crash is saved.
        assertSame(e, handed)
        val log = KKUtil.getCrashInfo()!!
        assertTrue(log.contains("kaboom"))
        GameServer.failNext("/error", 500)
        historyCrash()
        // Waits until the server has seen the exact log. Kit.settle then lets the failure handling
        // finish before the log is checked as still stored.
        Kit.waitFor { GameServer.calls("/error").any { it["error"] == log } }
        Kit.settle()
        assertEquals(log, KKUtil.getCrashInfo())
        historyCrash()
        Kit.waitFor { KKUtil.getCrashInfo() == "" }
    }

    /**
     * Checks the result envelope: data on success, code and message on failure, and cancel when
     * the server cannot be reached. It also covers the raw-string and Java handler paths and url
     * building.
     */
    @Test fun envelope() {
        val api = call(HttpHelper.newInstance().url("/api"), ApiEntity::class.java)
        var email = ""
        // Success gives the parsed ApiEntity, and the first entry of its email list is compared.
        api.success { email = it.email[0] }.failure { fail() }.cancel { fail() }
        assertEquals("support@example.com", email)

        var err: Error? = null
        // An unknown account comes back as a failure carrying the server's code 401 and its
        // message.
        call(HttpHelper.newInstance().url("/login").addParam("user", "nobody").addParam("pass", "x"), AuthUser::class.java)
            .success { fail() }.failure { err = it }.cancel { fail() }
        assertEquals(401, err!!.code)
        assertEquals("wrong account or password", err!!.msg)

        var cancelled = false
        // Port 1 on localhost refuses the connection, and that arrives as cancel, not as failure.
        call(HttpHelper.newInstance().url("http://127.0.0.1:1/x"), AuthUser::class.java).success { fail() }.failure { fail() }.cancel { cancelled = true }
        assertTrue(cancelled)

        // postString: data's JSON text; common params unless set; the Java handler
        val user = login()
        var raw: String? = null
        HttpHelper.newInstance().url("/sms").addParam("user", "13812345678").postString { it.successRaw { s -> raw = s } }
        Kit.waitFor { raw != null }
        assertEquals("""{"time":60}""", raw)
        // The body carries the logged-in user's uid and token and the game_id next to the one
        // explicit param.
        assertEquals(mapOf("game_id" to "1001", "uid" to user.userid, "token" to user.token, "user" to "13812345678"), GameServer.calls("/sms").last())
        var javaRaw: String? = null
        var javaErr: Error? = null
        val h = object : JavaResultHandlerImp<String>() {
            override fun onResultRaw(value: String) { javaRaw = value }
            override fun failure(error: Error) { javaErr = error }
        }
        // Both requests share one Java handler: /role succeeds with a raw body, and /nope fails
        // with 404.
        HttpHelper.newInstance().url("/role").addParam(mapOf("gid" to "r1", "name" to "n", "state" to "1")).postString(null, true, h)
        HttpHelper.newInstance().url("/nope").postString(null, true, h)
        Kit.waitFor { javaRaw != null && javaErr != null }
        // The server recorded the role under the logged-in user's id.
        assertEquals("r1", GameServer.roles(user.userid).last()["gid"])
        assertEquals(404, javaErr!!.code)

        // addQuery appends with & after an existing ?, and encodes the space as +.
        assertEquals(GameServer.BASE + "/a?b&k=v+w", HttpHelper.newInstance().url("/a?b").addQuery(mapOf("k" to "v w")).urlString())
        // A full http url is kept as it is, and webUrl puts the params into its query.
        assertEquals("http://x/p?k=1", HttpHelper.newInstance().url("http://x/p").addParam("k", "1").webUrl())
    }

    // initialize, exit and reserveCallback through the host stand-in
    @Test fun channelPlugin() {
        val (game, agent) = agent()
        agent.initialize()
        agent.onExit()
        // EVENTS holds the plugin's reports in call order.
        assertEquals(listOf("initialized true", "exit"), ChannelAgent.EVENTS)

        login()
        val info = """{"ProductDesc":"d","ZoneID":"z1","RoleLevel":"5","RoleName":"r","ZoneName":"zn","ProductName":"p",
            "GuildName":"g","RoleID":"r9","CreateTime":1,"VIP":"0","UserID":"u","Ratio":1,"Diamond":2}"""
        // With y_type "other", the next pay starts no activity, as the following assertion shows.
        agent.reserveCallback("""{"y_type":"other","data":"{\"6\":\"0.99\"}"}""")
        agent.pay(info, "o1", "p", 6.0)
        assertNull(shadowOf(game).nextStartedActivity)
        // Switching y_type to "dollar_json" makes the next pay open PaymentTinActivity.
        agent.reserveCallback("""{"y_type":"dollar_json","data":"{\"6\":\"0.99\"}"}""")
        agent.pay(info, "o1", "p", 6.5)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(PaymentTinActivity::class.java.name, intent.component!!.className)
        // The PlayingParam is found by its type among the extras, so its key does not matter.
        // single fails if there are none or several.
        val param = intent.extras!!.keySet().map { intent.extras!!.get(it) }.filterIsInstance<PlayingParam>().single()
        assertEquals("com.elvozo.riakkjl.099" to "0.99", param.payId to param.money)
    }

    @Test fun imageLoading() {
        val view = ImageView(app)
        // An empty url shows the placeholder resource and makes no request.
        view.netUrl("", android.R.drawable.star_on)
        assertEquals(android.R.drawable.star_on, shadowOf(view.drawable).createdFromResId)
        var ok = 0
        var bad: Exception? = null
        val cb = object : ImgLoaderCallback {
            override fun onSuccess() { ok++ }
            override fun onError(e: Exception) { bad = e }
        }
        // The callback counts a successful load of the server's bg.png, which is 1 pixel wide.
        view.netUrl(GameServer.BASE + "/bg.png", android.R.drawable.star_on, cb)
        Kit.waitFor { ok == 1 }
        assertEquals(1, view.drawable.intrinsicWidth)
        // An unreachable host ends in onError.
        ImageView(app).netUrl("http://127.0.0.1:1/none.png", android.R.drawable.star_on, cb)
        Kit.waitFor { bad != null }
    }

    @Test fun kkUtil() {
        // Only a bare 11-digit number passes: a +86 prefix fails, and so does a number starting
        // with 12.
        assertTrue(KKUtil.checkMobile("13812345678"))
        assertFalse(KKUtil.checkMobile("+8613812345678"))
        assertFalse(KKUtil.checkMobile("12812345678"))
        val id = KKUtil.getUUID(app)
        // The id is 32 lowercase hex characters and is the same on a second call.
        assertTrue(id.matches(Regex("[0-9a-f]{32}")))
        assertEquals(id, KKUtil.getUUID(app))
        assertEquals("HK", KKUtil.createCurrentCountryCode().code)
    }

    @Test fun baseActivity() {
        val a = Robolectric.buildActivity(TinBaseActivity::class.java).setup().get()
        a.resources.configuration.fontScale = 2f
        assertEquals(1f, a.resources.configuration.fontScale)
        // Density is set so the screen is 640 dp wide. For example, a screenWidth of 1280 px gives
        // a density of 2.
        assertEquals(AutoSizeConfig.getInstance().screenWidth / 640f, a.resources.displayMetrics.density)
        assertEquals(640f, a.sizeInDp)
        @Suppress("DEPRECATION")
        assertTrue(a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        val bar = StatusBarView(a)
        a.addStatusBarViews(bar)
        bar.measure(0, 0)
        assertEquals(1 to 0, bar.measuredWidth to bar.measuredHeight)
        bar.layoutParams = android.widget.FrameLayout.LayoutParams(1, 0)
        // statusBarHeightChanged writes the new height into the view's layout params.
        bar.statusBarHeightChanged(30)
        assertEquals(30, bar.layoutParams.height)
        assertEquals(0, a.statusBarHeight())
    }

    /**
     * Each call is checked by its visible effect: the returned objects' fields, the window layout
     * params, the drawable's direction and the recorded permission request.
     */
    @Test fun outline() {
        assertNotNull(Outline.m())
        assertEquals("ch", Outline.m("ch", "n", 3).id)
        assertEquals("pkg", Outline.m("pkg", 1, 2).packageName)
        val lp = WindowManager.LayoutParams()
        Outline.m(lp, 1)
        assertEquals(1, lp.layoutInDisplayCutoutMode)
        val d = ShapeDrawable()
        Outline.m(d, View.LAYOUT_DIRECTION_RTL)
        assertEquals(View.LAYOUT_DIRECTION_RTL, d.layoutDirection)
        val t = Robolectric.buildActivity(UtilsTransActivity::class.java).get()
        // A permission that has not been granted gives false.
        assertFalse(Outline.m(t, "android.permission.CAMERA"))
        Outline.m(t, arrayOf("android.permission.CAMERA"), 7)
        // The shadow records the request code 7 that was passed in.
        assertEquals(7, shadowOf(t).lastRequestedPermission.requestCode)
    }
}
