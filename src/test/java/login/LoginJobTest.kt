/*
 * Drives the game-side MainAgent through login, a stored-session login and logout, plus
 * onRefreshToken at start, reading what reaches the game from ChannelAgent.EVENTS as "login
 * <json>" and "logout" strings. Before each test it resets the server, clears the events and gives
 * ActivityManager a resumed activity before MainAgent.onCreate runs.
 */
package login

import android.app.Activity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.nirvana.android.ActivityManager
import com.oblarix.sdk.R
import com.oblarix.sdk.global_api.Hole
import com.oblarix.sdk.global_api.onRefreshToken
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.tingle.AppHolder16
import com.rensarix.game.MainAgent
import gameserver.GameServer
import login.LoginKit.events
import login.LoginKit.tap
import login.LoginKit.tick
import login.LoginKit.type
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testkit.Kit

/** The channel plug-in's login and logout, and the token refresh at start. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = Kit.server()
    }

    private lateinit var agent: MainAgent

    @Before fun game() {
        GameServer.reset()
        events().clear()
        // A resumed activity is set before onCreate so the agent has a screen to open the login
        // activity from.
        ActivityManager.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        agent = MainAgent().apply { onCreate(null) }
    }

    @Test fun loginScreenThenStoredSessionThenLogout() {
        val alice = LoginKit.account("alice", "pw1")
        agent.login("")
        val screen = LoginKit.started(AuthTinActivity::class.java)
        with(screen.window.decorView) {
            type(R.id.ext_account, "alice")
            type(R.id.ext_pass, "pw1")
            tick()
            tap(R.id.btn_login)
        }
        Kit.waitFor { screen.isFinishing }
        // The single event carries JSON holding the userid along with time, sign and msg fields.
        val login = JSONObject(events().single().removePrefix("login "))
        assertEquals(alice.userid, login.getString("userid"))
        assertTrue(login.has("time") && login.has("sign") && login.has("msg"))
        // The successful login is also saved to the account list.
        assertEquals("alice", AuthInfo.getAccountList()[0].user)
        // a stored session: the same event, no screen
        agent.login("")
        assertEquals(login.toString(), JSONObject(events()[1].removePrefix("login ")).toString())
        agent.logout("")
        assertEquals("logout", events().last())
        assertTrue(AppHolder16.userEvent().isLogOut())
    }

    @Test fun refreshAtStartKeepsOrEndsTheSession() {
        AuthInfo.saveLogInUser(LoginKit.account("bob"))
        // The flag is cleared first so waiting for it to turn true detects this call's completion.
        Hole.ins.refreshToken = false
        onRefreshToken()
        Kit.waitFor { Hole.ins.refreshToken }
        assertEquals("bob", AuthInfo.getLogInUser()!!.user)
        // the server revokes the token when bob logs in elsewhere: the SDK-side logout reaches the game
        LoginKit.account("bob2").also { AuthInfo.saveLogInUser(it) }
        LoginKit.account("bob2", path = "/login")
        onRefreshToken()
        Kit.waitFor { events().isNotEmpty() }
        assertEquals(listOf("logout"), events())
        assertTrue(AppHolder16.userEvent().isLogOut())
        // After the logout no refresh stays pending.
        assertFalse(Hole.ins.toRefreshToken)
    }
}
