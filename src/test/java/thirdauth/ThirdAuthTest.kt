/*
 * Tests each third-party sign-in, from the login screen to the server and then to the game's login
 * event. Each SignInService object's account pair is what the service answers when tapped: an
 * openid and a nickname. When the pair is null, nothing is posted, which
 * cancelledSignInPostsNothing relies on. tapOnLoginScreen clears the session, the accounts and the
 * logged events before opening the form. assertLoggedIn then checks three things: the /loginthird
 * body, the saved user's login type and the single login event.
 */
package thirdauth

import android.app.Activity
import android.content.Intent
import com.auth.app16.cores.data_clzz.AuthInfo
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.nirvana.android.ActivityManager
import com.reyun.solar.engine.SolarEngineManager
import com.oblarix.sdk.R
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.utils.third_auth.FaceBookLogInDelegateActivityTinBaseActivity
import com.rensarix.game.MainAgent
import com.signin.GoogleSignIn
import com.signin.LineSignIn
import com.signin.SignInService
import com.signin.TiktokSignIn
import com.signin.TwitterSignIn
import gameserver.GameServer
import login.LoginKit
import login.LoginKit.agree
import login.LoginKit.tap
import login.LoginKit.tick
import login.LoginKit.top
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testkit.Kit

/** Each sign-in button → its service → /loginthird → the game's login event. */
@RunWith(RobolectricTestRunner::class)
class ThirdAuthTest {
    companion object {
        // Facebook's background work (graph calls, event logging) never runs: nothing leaves this machine.
        @BeforeClass @JvmStatic fun up() { Kit.server(); FacebookSdk.setExecutor { } }
    }

    private fun app() = shadowOf(RuntimeEnvironment.getApplication())

    /** The game's login(), with no session: the login screen, terms ticked; [id] tapped. */
    private fun tapOnLoginScreen(id: Int): AuthTinActivity {
        AuthInfo.saveLogInUser(null)
        // With no stored accounts, login() shows the form with the icons rather than a saved
        // account.
        AuthInfo.accounts = mutableListOf()
        // Cleared so that events().single() in assertLoggedIn sees only this sign-in.
        LoginKit.events().clear()
        ActivityManager.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        MainAgent().apply { onCreate(null) }.login("")
        val screen = LoginKit.started(AuthTinActivity::class.java)
        screen.top().tick()
        screen.top().tap(id)
        screen.agree()
        return screen
    }

    private fun assertLoggedIn(screen: Activity, openid: String, type: String, nick: String) {
        Kit.waitFor { screen.isFinishing }
        // openid_login_type carries the service's openid, login_type carries its name, and
        // nickname carries the account name.
        val third = GameServer.calls("/loginthird").last()
        assertEquals(listOf(openid, type, nick), listOf(third["openid_login_type"], third["login_type"], third["nickname"]))
        val user = AuthInfo.getLogInUser()!!
        assertEquals(type, user.mLogInType)
        // A login event is "login " followed by JSON whose userid must match the saved user.
        assertEquals(user.userid, JSONObject(LoginKit.events().single().removePrefix("login ")).getString("userid"))
    }

    @Test fun googleTwitterLineTiktok() {
        val services = listOf<Triple<SignInService, Int, String>>(Triple(GoogleSignIn, R.id.google_icon, "google"),
            Triple(TwitterSignIn, R.id.twitter_icon, "twitter"), Triple(LineSignIn, R.id.line_icon, "line"),
            Triple(TiktokSignIn, R.id.tiktok_icon, "tiktok"))
        for ((service, id, type) in services) {
            // For Google this gives openid google-7 and nickname Ann.
            service.account = "$type-7" to "Ann"
            assertLoggedIn(tapOnLoginScreen(id), "$type-7", type, "Ann")
            // Reset so that later taps on this icon get no answer.
            service.account = null
        }
    }

    @Test fun secondSignInNamesItsOwnUser() {
        GoogleSignIn.account = "google-8" to "Gina"
        assertLoggedIn(tapOnLoginScreen(R.id.google_icon), "google-8", "google", "Gina")
        val first = AuthInfo.userid
        // a switch of account: the login screen over a stored user, a new user signs in
        TwitterSignIn.account = "twitter-8" to "Tom"
        val screen = LoginKit.open()
        screen.top().tap(R.id.rl_other_login) // from the saved account to the login form
        screen.top().tick()
        screen.top().tap(R.id.twitter_icon)
        Kit.waitFor { screen.isFinishing }
        GoogleSignIn.account = null
        TwitterSignIn.account = null
        val second = AuthInfo.userid
        assertNotEquals(first, second)
        // The last Solar login event names the new user's id, not the first user's.
        assertEquals("login userid_$second", SolarEngineManager.EVENTS.last { it.startsWith("login ") })
    }

    @Test fun facebook() {
        // a screen destroyed before its sign-in answered: the next screen's sign-in gets its own answer
        val gone = tapOnLoginScreen(R.id.facebook_icon)
        // The first screen's delegate Intent is taken off the queue and never run.
        app().nextStartedActivity
        // performDestroy is not public, hence the reflection. It destroys the first screen while
        // that screen's sign-in is still pending.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, gone, "performDestroy")
        val screen = tapOnLoginScreen(R.id.facebook_icon)
        val delegateIntent = app().nextStartedActivity
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateActivityTinBaseActivity::class.java, delegateIntent).setup().get()
        // Facebook's own login activity answers with a token for user fb-42
        val fb = app().nextStartedActivity
        assertEquals("com.facebook.FacebookActivity", fb.component!!.className)
        val request = fb.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // A token for fb-42 that grants the permissions the request asked for; the remaining
        // fields are left null.
        val token = AccessToken("tok", FacebookSdk.getApplicationId(), "fb-42", request.permissions, null, null, null, null, null, null)
        shadowOf(delegate).receiveResult(fb, Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        assertTrue(delegate.isFinishing)
        // The delegate's own result code and Intent are forwarded to the second screen, which then
        // logs in with an empty nickname.
        shadowOf(screen).receiveResult(delegateIntent, shadowOf(delegate).resultCode, shadowOf(delegate).resultIntent)
        assertLoggedIn(screen, "fb-42", "facebook", "")
    }

    @Test fun cancelledSignInPostsNothing() {
        // Relies on LineSignIn.account being null, as googleTwitterLineTiktok leaves it, so
        // tapping Line gets no answer.
        val calls = GameServer.calls("/loginthird").size
        val screen = tapOnLoginScreen(R.id.line_icon)
        Kit.settle()
        assertEquals(calls, GameServer.calls("/loginthird").size)
        assertFalse(screen.isFinishing)
        assertTrue(LoginKit.events().isEmpty())
    }
}
