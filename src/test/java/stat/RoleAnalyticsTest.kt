/*
 * Checks what MainAgent's role reports post to /role and which analytics events they log. The
 * events are read back from the lists that FirebaseAnalytics and SolarEngineManager keep. Each
 * test clears both lists and makes a fresh host activity and agent. TinsEquips, SolarLibInit and
 * AnalyticsEventUtil are singletons shared by every test. Reports and callbacks arrive on the main
 * looper, which is why the tests call waitFor and settle.
 */
package stat

import android.app.Activity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.utils.GameConfigBean
import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.nirvana.android.ActivityManager
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import com.oblarix.sdk.utils.data_pool.SolarLibInit
import com.reyun.solar.engine.SolarEngineManager
import com.rensarix.game.MainAgent
import gameserver.GameServer
import login.LoginKit
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.Kit

/** Role reports to /role and the analytics stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RoleAnalyticsTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = Kit.server()
    }

    private lateinit var agent: MainAgent

    @Before fun game() {
        FirebaseAnalytics.EVENTS.clear()
        SolarEngineManager.EVENTS.clear()
        ActivityManager.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        agent = MainAgent().apply { onCreate(null) }
    }

    /**
     * The level is passed as a string, as the game sends it. The Firebase level parameter comes
     * back as an int: 30 for "30".
     */
    private fun role(level: String) = JSONObject(mapOf("RoleID" to "r1", "RoleLevel" to level, "RoleName" to "Hero", "ZoneID" to "s1",
        "ZoneName" to "Zone 1", "VIP" to "0", "GuildName" to "", "UserID" to "u", "roleCapability" to "9", "CreateTime" to 1, "Diamond" to 0)).toString()

    private fun fb() = FirebaseAnalytics.EVENTS.map { it.first }

    /**
     * Creates an account and makes it the logged-in user.
     */
    private fun user(name: String) = LoginKit.account(name).also { AuthInfo.saveLogInUser(it) }

    @Test fun reportsRolesAndFiresAnalytics() {
        val u = user("roleA")
        agent.reportCreateRole(role("1"))
        Kit.waitFor { "create_role" in fb() }
        val r = GameServer.roles(u.userid).single()
        // The create report gives state 1. The level-up and login reports below give 3 and 2, so
        // the four rows read 1, 3, 3, 2.
        assertEquals(listOf("Hero", "s1", "Zone 1", "1", "r1", "1", "1001"), listOf("name", "server", "area", "level", "gid", "state", "game_id").map { r[it] })
        assertTrue(SolarEngineManager.EVENTS.contains("track create_role {\"success\":\"true\"}"))
        // The report also records the zone on GamePartDelegate: ZoneName goes to mServer and
        // ZoneID to mServerId.
        assertEquals("Zone 1", GamePartDelegate.getInstance().mServer)
        assertEquals("s1", GamePartDelegate.getInstance().mServerId)

        agent.reportLevelUp(role("30"))
        Kit.waitFor { "role_level" in fb() }
        assertEquals(30, FirebaseAnalytics.EVENTS.last().second!!.getInt("level"))
        agent.reportLevelUp(role("31"))
        // Waits on the row count rather than on an event, because level 31 logs no role_level
        // event.
        Kit.waitFor { GameServer.roles(u.userid).size == 3 }
        agent.reportLoginRole(role("31"))
        Kit.waitFor { GameServer.roles(u.userid).size == 4 }
        // Settles so that any late role_level event would still show up in the count below.
        Kit.settle()
        assertEquals(listOf("1", "3", "3", "2"), GameServer.roles(u.userid).map { it["state"] })
        assertEquals(1, fb().count { it == "role_level" }) // 31 is no milestone
    }

    @Test fun loggedOutReportOpensLogin() {
        AuthInfo.saveLogInUser(null)
        val before = GameServer.calls("/role").size
        agent.reportLoginRole(role("5"))
        // When logged out, the report opens the login screen instead. The settle below gives any
        // stray /role post time to appear.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthTinActivity::class.java.name, started.component!!.className)
        Kit.settle()
        assertEquals(before, GameServer.calls("/role").size)
    }

    @Test fun milestoneFilter() {
        // For role_level, 130 passes and 31 does not. For the gift pack, 130 is refused and 50
        // passes. The list therefore reads role_level for 130, then level_package for 50.
        val a = AnalyticsEventUtil.getInstance()
        a.roleEvent(130)
        a.receiveLevelPackageEvent(130) // not in the gift-pack list
        a.roleEvent(31)
        a.receiveLevelPackageEvent(50)
        assertEquals(listOf("role_level", "level_package"), fb())
        assertEquals(listOf(130, 50), FirebaseAnalytics.EVENTS.map { it.second!!.getInt("level") })
    }

    @Test fun firstLoginAndRegisterBranches() {
        val u = user("firstB")
        val map = mapOf("account" to "firstB", "userid" to u.userid!!, "Sign_status" to "1")
        val eq = TinsEquips.getInstance()
        // Waits for the configuration loaded when the agent starts, so the original can be saved
        // here and restored in finally. TinsEquips is shared with later tests.
        Kit.waitFor { eq.gameBackground != null } // the start's /config
        val orig = eq.gameBackground
        val a = AnalyticsEventUtil.getInstance()
        val device = SolarLibInit.getInstance().deviceId()
        try {
            // With no config, register logs sign_up with a first-event model whose checkId is the
            // device id. Login logs login with a model whose checkId is the dateStr property,
            // which ends in "=" plus the device id.
            eq.withGameBackground(null) // no config: the "first" variants
            a.firstIntoEvent(true, "", map)
            a.firstIntoEvent(false, "google", map)
            assertEquals(listOf("sign_up", "login"), fb())
            assertEquals(device, FirebaseAnalytics.PROPERTIES["device"])
            assertTrue(FirebaseAnalytics.PROPERTIES["dateStr"]!!.endsWith("=$device"))
            val solar = SolarEngineManager.EVENTS.filter { it.startsWith("trackFirstEvent") }
            assertTrue(solar[0].contains("SEAppRegisterFirstEventModel(checkId=$device, regType=account"))
            assertTrue(solar[1].contains("SEAppLoginFirstEventModel(checkId=${FirebaseAnalytics.PROPERTIES["dateStr"]}, loginType=google"))
            assertTrue(SolarEngineManager.EVENTS.contains("login userid_${u.userid}"))

            FirebaseAnalytics.EVENTS.clear()
            SolarEngineManager.EVENTS.clear()
            // With engineReglogin set, register also logs the login events. Two calls therefore
            // give sign_up, login, login, plus one tracked register and two tracked logins, and no
            // first-event models.
            eq.withGameBackground(GsonUtils.fromJson("{\"engineReg\":0,\"engineLogin\":0,\"engineReglogin\":1}", GameConfigBean::class.java))
            a.firstIntoEvent(true, "line", map) // register, then the login events too
            a.firstIntoEvent(false, "line", map)
            assertEquals(listOf("sign_up", "login", "login"), fb())
            // the register and the logins name the user the same way
            assertEquals(setOf("login userid_${u.userid}"), SolarEngineManager.EVENTS.filter { it.startsWith("login ") }.toSet())
            assertEquals(listOf("trackAppRegister", "trackAppLogin", "trackAppLogin"),
                SolarEngineManager.EVENTS.filter { it.startsWith("trackApp") }.map { it.substringBefore(' ') })
            assertTrue(SolarEngineManager.EVENTS.none { it.startsWith("trackFirstEvent") })
        } finally {
            eq.withGameBackground(orig)
        }
    }

    @Test fun solarEventsDroppedBeforeInit() {
        val solar = SolarLibInit.getInstance()
        // isInit is private, so it is cleared by reflection. Together with the manager's flag,
        // this leaves Solar uninitialised, and its events are not recorded.
        SolarLibInit::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(solar, false)
        SolarEngineManager.getInstance().isInit = false
        AnalyticsEventUtil.getInstance().createRoleEvent()
        solar.customEvent("early")
        assertEquals(listOf("create_role"), fb()) // Firebase is not gated
        assertTrue(SolarEngineManager.EVENTS.isEmpty())
        // After onInit and a settle, Solar is initialised, and a custom event is recorded as
        // "track", then its name, then "{}".
        solar.onInit()
        Kit.settle()
        assertTrue(SolarEngineManager.getInstance().isInit)
        assertTrue(SolarEngineManager.EVENTS.any { it.startsWith("initialize solar-key") })
        solar.customEvent("late")
        assertEquals("track late {}", SolarEngineManager.EVENTS.last())
    }
}
