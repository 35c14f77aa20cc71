/*
 * Logs in through the saved-account panel and covers a token the server has revoked, the history
 * drop-down, and deleting from it. Setup registers erin and then finn more than a second apart so
 * their tickets differ, saves both as past logins and then logs out. It also waits for gameApiUrl
 * so the first-launch notice can show, and tests read the token requests from GameServer.
 */
package login

import android.view.View
import android.widget.LinearLayout
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsEquips
import com.oblarix.sdk.R
import gameserver.GameServer
import login.LoginKit.agree
import login.LoginKit.tap
import login.LoginKit.text
import login.LoginKit.tick
import login.LoginKit.toast
import login.LoginKit.top
import login.LoginKit.v
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.Kit

/** Token login with a saved account, its 400 branch, the history drop-down and its delete rules. */
@RunWith(RobolectricTestRunner::class)
class SavedAccountsTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = Kit.server()
    }

    private lateinit var erin: AuthUser
    private lateinit var finn: AuthUser

    /** Two saved accounts (finn the newer), nobody logged in, /api in (so the notice can show). */
    @Before fun saved() {
        GameServer.reset()
        erin = LoginKit.account("erin")
        // The 1100 ms gap exceeds one second, so finn's ticket is later and finn sorts as newer.
        Thread.sleep(1100) // login tickets carry seconds
        finn = LoginKit.account("finn")
        // Saving each user and then null leaves both in the history with nobody logged in.
        AuthInfo.saveLogInUser(erin)
        AuthInfo.saveLogInUser(finn)
        AuthInfo.saveLogInUser(null)
        Kit.waitFor { TinsEquips.getInstance().gameApiUrl != null }
    }

    @Test fun newestAccountLogsInWithItsToken() {
        val s = LoginKit.open()
        val panel = s.top()
        // The newest account is the one shown first.
        assertEquals("finn", panel.text(R.id.tv_username))
        // The first tap brings up the notice, and with the agreement unticked it also toasts
        // tingle_tip.
        panel.tap(R.id.btn_login)
        s.agree()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tingle_tip), toast())
        panel.tick()
        panel.tap(R.id.btn_login)
        Kit.waitFor { s.isFinishing }
        // The /token request carries finn's uid.
        assertEquals(finn.userid, GameServer.calls("/token").last()["uid"])
        assertEquals(finn.userid, AuthInfo.userid)
        // the account already logged in just closes
        val again = LoginKit.open()
        val calls = GameServer.calls("/token").size
        again.top().tick()
        // When finn is already logged in, the screen closes with no /token call.
        again.top().tap(R.id.btn_login)
        assertTrue(again.isFinishing)
        assertEquals(calls, GameServer.calls("/token").size)
        // after a logout it logs in again with the token its last login issued
        AuthInfo.saveLogInUser(null)
        val third = LoginKit.open()
        third.top().tick()
        third.top().tap(R.id.btn_login)
        Kit.waitFor { third.isFinishing }
        assertEquals(finn.userid, AuthInfo.userid)
    }

    @Test fun revokedTokenOpensTheLoginForm() {
        // Logging finn in again issues a new ticket, so the saved one is revoked.
        LoginKit.account("finn", path = "/login")
        AuthInfo.saveLogInUser(null)
        val s = LoginKit.open()
        s.top().tick()
        s.top().tap(R.id.btn_login)
        s.agree()
        // The server rejects the stale token and the SDK shows the login form in its place.
        Kit.waitFor { toast() == "login expired, please log in again" }
        assertNotNull(s.top().findViewById(R.id.cs_login))
        assertFalse(s.isFinishing)
    }

    @Test fun historyPicksAndDeletes() {
        Thread.sleep(1100) // gwen the newest, so the first shown
        AuthInfo.saveLogInUser(LoginKit.account("gwen"))
        AuthInfo.saveLogInUser(null)
        val s = LoginKit.open()
        val panel = s.top()
        fun rows(p: View = panel): LinearLayout {
            p.tap(R.id.tv_username)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.v(R.id.mList) as LinearLayout
        }
        // The three rows are gwen, finn and erin.
        assertEquals(3, rows().childCount)
        // deleting the shown one goes to the first left; the history keeps the deletion
        rows().getChildAt(0).v(R.id.iv_delete).performClick()
        assertEquals("finn", panel.text(R.id.tv_username))
        assertEquals(listOf("finn", "erin"), AuthInfo.getAccountList().map { it.user })
        // Row 1 is now erin.
        rows().getChildAt(1).performClick()
        assertEquals("erin", panel.text(R.id.tv_username))
        // deleting a row above the chosen one keeps the chosen one, shown and logged in
        rows().getChildAt(0).v(R.id.iv_delete).performClick()
        assertEquals("erin", panel.text(R.id.tv_username))
        panel.tick()
        panel.tap(R.id.btn_login)
        s.agree()
        Kit.waitFor { s.isFinishing }
        // The token login uses erin's uid.
        assertEquals(erin.userid, GameServer.calls("/token").last()["uid"])
        val again = LoginKit.open()
        // Only erin is left, so deleting row 0 empties the history.
        rows(again.top()).getChildAt(0).v(R.id.iv_delete).performClick()
        assertTrue(AuthInfo.getAccountList().isEmpty())
        assertNotNull(again.top().findViewById(R.id.cs_login)) // the last one gone: the login form
    }
}
