/*
 * Fills in and submits each form of the login screen, checking toasts, requests recorded by
 * GameServer and the saved user. Every form follows the same order: empty fields do nothing or
 * show a hint, an unticked agreement shows tingle_tip with no request, and only then does the
 * server's reply come into play. The forms stack panels that reuse ids, so LoginKit.top() finds
 * the current one while views of the base form are read from the decor view.
 */
package login

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.jin_equips.TinsEquips
import com.blankj.utilcode.util.AppUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import gameserver.GameServer
import login.LoginKit.agree
import login.LoginKit.tap
import login.LoginKit.text
import login.LoginKit.tick
import login.LoginKit.toast
import login.LoginKit.top
import login.LoginKit.type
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
import java.net.URL
import java.time.Duration

/** Each login form's checks, the first-launch notice, the server's failures. */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = Kit.server()
    }

    @Before fun fresh() = GameServer.reset()

    /**
     * Resource strings are read from the test application so expected texts match the app's
     * resources.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test fun accountForm() {
        LoginKit.account("carol", "right")
        val s = LoginKit.open()
        val form = s.window.decorView
        val calls = GameServer.calls("/login").size
        form.type(R.id.ext_account, "carol")
        // The login button is selected only once both fields hold text.
        assertFalse(form.v(R.id.btn_login).isSelected)
        form.tap(R.id.btn_login) // an empty field: nothing
        form.type(R.id.ext_pass, "wrong")
        assertTrue(form.v(R.id.btn_login).isSelected)
        // The agreement is still unticked, so the tap only toasts tingle_tip.
        form.tap(R.id.btn_login)
        assertEquals(str(R.string.tingle_tip), toast())
        assertEquals(calls, GameServer.calls("/login").size)
        // Ticks the default R.id.checkbox, the agreement.
        form.tick()
        form.tap(R.id.btn_login)
        Kit.waitFor { toast() == "wrong account or password" }
        form.type(R.id.ext_pass, "right")
        form.tap(R.id.btn_login)
        // The activity finishing is the sign of a successful login.
        Kit.waitFor { s.isFinishing }
        assertEquals("carol", AuthInfo.getLogInUser()!!.user)
    }

    @Test fun mobileFormCountdownAndCountryCode() {
        val s = LoginKit.open()
        val form = s.window.decorView
        (form.v(R.id.cs_login) as RadioGroup).check(R.id.btn_mobile_login_btn)
        form.tick()
        // +852 is the code shown by default.
        assertEquals("+852", form.text(R.id.tvCountryCode))
        form.tap(R.id.btn_mobile_reg_code)
        // An empty number gets the _1 variant of the illegal-number hint.
        assertEquals(str(R.string.tingle_str_illegal_phone_number_hint_1), toast())
        form.type(R.id.mobileTv, "61234567")
        form.tap(R.id.btn_mobile_reg_code)
        val resend = form.v(R.id.btn_mobile_reg_code) as Button
        // After the /sms request the button turns unclickable and counts down from 60 s.
        Kit.waitFor { !resend.isClickable }
        assertEquals("Resend in 60s", resend.text)
        assertEquals("+852", GameServer.calls("/sms").last()["sms_area"])
        // 61 s covers the whole 60 s countdown, so the button is restored with the
        // tingle_str_reget label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isClickable)
        assertEquals(str(R.string.tingle_str_reget), resend.text)
        // Pressing next with no code entered only shows the alert.
        form.tap(R.id.txt_mobile_verify_next)
        assertEquals(str(R.string.tingle_str_enter_verification_code_alert), toast())
        // the picker changes the code shown and checked (CN numbers must match the mobile pattern)
        form.tap(R.id.mCountryCode)
        (form.v(R.id.mList) as LinearLayout).children.first { (it as TextView).text.contains("+86") }.performClick()
        assertEquals("+86", form.text(R.id.tvCountryCode))
        form.tap(R.id.btn_mobile_reg_code)
        // Under +86 the eight-digit number fails the mobile pattern and gets the other hint.
        assertEquals(str(R.string.tingle_str_illegal_phone_number_hint), toast())
        form.type(R.id.mobileTv, "13812345678")
        form.tap(R.id.btn_mobile_reg_code)
        // It waits both for the code GameServer issued and for the new countdown to start.
        Kit.waitFor { GameServer.lastSmsCode("13812345678") != null && !resend.isClickable }
        form.type(R.id.edt_mobile_reg_et, GameServer.lastSmsCode("13812345678")!!)
        form.tap(R.id.txt_mobile_verify_next)
        Kit.waitFor { s.isFinishing }
        // /mobile receives "CN" as sms_area, whereas /sms received "+852" earlier.
        assertEquals("CN", GameServer.calls("/mobile").last()["sms_area"])
        assertEquals("13812345678", AuthInfo.getLogInUser()!!.user)
    }

    @Test fun signUpChecksThenAccount() {
        val s = LoginKit.open()
        s.window.decorView.tap(R.id.ll_register)
        // Sign-up opens as a panel on top of the login form, so its views are looked up through
        // top().
        val form = s.top()
        // On the sign-up panel cs_login is the submit button.
        form.tap(R.id.cs_login)
        assertEquals(str(R.string.tingle_tip), toast())
        form.tick()
        form.tap(R.id.cs_login)
        // Once the agreement is ticked, empty fields get the not-null hint.
        assertEquals(str(R.string.tingle_str_name_or_password_not_null_hint), toast())
        form.type(R.id.mAccountTv, "dave")
        form.type(R.id.ext_pass, "p1")
        form.type(R.id.cs_confirm_pass, "p2")
        form.tap(R.id.cs_login)
        assertEquals(str(R.string.tingle_str_password_unequal_hint), toast())
        // back tells the login form the agreement state
        form.tap(R.id.cs_page_back)
        // The agreement ticked on the sign-up panel now shows on the login form's checkbox.
        assertTrue((s.window.decorView.v(R.id.checkbox) as CheckBox).isChecked)
        s.window.decorView.tap(R.id.ll_register)
        with(s.top()) {
            type(R.id.mAccountTv, "dave")
            type(R.id.ext_pass, "p1")
            type(R.id.cs_confirm_pass, "p1")
            tap(R.id.cs_login)
        }
        Kit.waitFor { s.isFinishing }
        assertEquals("dave", AuthInfo.getLogInUser()!!.user)
        // isRegister marks a user created through sign-up.
        assertTrue(AuthInfo.getLogInUser()!!.isRegister)
    }

    @Test fun guestAfterFirstLaunchNoticeWithTermsLinks() {
        // configure() runs only after the start's config is in.
        Kit.waitFor { TinsEquips.getInstance().gameBackground != null }
        TinsEquips.getInstance().configure() // a fresh install's start
        val s = LoginKit.open()
        assertEquals(View.VISIBLE, s.window.decorView.v(R.id.tv_other_login).visibility)
        s.window.decorView.tap(R.id.tv_other_login)
        // agree() returns null when no btn_agree view exists, so a non-null result means the
        // notice was up.
        assertNotNull(s.agree()) // first launch: the notice first, then the guest panel
        s.top().tap(R.id.play_page_back)
        s.window.decorView.tap(R.id.tv_other_login)
        assertNull(s.agree()) // the notice shows once
        val guest = s.top()
        guest.tap(R.id.btn_dialog_s)
        // The guest panel also blocks on an unticked agreement.
        assertEquals(str(R.string.tingle_tip), toast())
        guest.tap(R.id.btn_mobile_reg_clause)
        val page = LoginKit.started(WebViewActivity::class.java)
        assertEquals(TinsApi.serviceUrl(), shadowOf(page.window.decorView.v(R.id.web_view) as WebView).lastLoadedUrl)
        // A real HTTP request to the terms URL confirms it serves HTML.
        assertTrue(URL(TinsApi.serviceUrl()).openConnection().contentType.startsWith("text/html"))
        assertEquals(str(R.string.tingle_str_service_terms), page.window.decorView.text(R.id.web_title))
        page.window.decorView.tap(R.id.web_back)
        assertTrue(page.isFinishing)
        // The guest panel's agreement is main_july_mobile_reg_rb, not the default checkbox.
        guest.tick(R.id.main_july_mobile_reg_rb)
        guest.tap(R.id.btn_dialog_s)
        Kit.waitFor { s.isFinishing }
        // A guest login saves "tourist" as mLogInType.
        assertEquals("tourist", AuthInfo.getLogInUser()!!.mLogInType)
    }

    @Test fun guestSwitchesToAccountLogin() {
        val s = LoginKit.open()
        val rg = s.window.decorView.v(R.id.cs_login) as RadioGroup
        rg.check(R.id.btn_mobile_login_btn)
        s.window.decorView.tap(R.id.tv_other_login)
        s.agree()
        s.top().tap(R.id.btn_dialog)
        // btn_dialog switches the radio group back to account login.
        assertEquals(R.id.btn_account_login_btn, rg.checkedRadioButtonId)
        Kit.settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the panel closes, the same RadioGroup is on top again, not a newly built form.
        assertSame(rg, s.top().v(R.id.cs_login))
    }

    @Test fun forgotPasswordAndPolicyPages() {
        Kit.waitFor { TinsEquips.getInstance().gameApiUrl != null }
        val s = LoginKit.open()
        s.window.decorView.tap(R.id.ll_forget)
        // The forgot-password panel lists the support contacts.
        assertTrue(s.top().text(R.id.tv_contacts).contains("support@example.com"))
        s.top().tap(R.id.cs_page_back)
        s.window.decorView.tap(R.id.tv_policy)
        val page = s.top()
        // The policy page is a panel inside the login screen, unlike the terms, which open in
        // their own WebViewActivity.
        assertEquals(TinsApi.policyUrl(), shadowOf(page.v(R.id.web_view) as WebView).lastLoadedUrl)
        // The policy page uses the app name as its title.
        assertEquals(AppUtils.getAppName(), page.text(R.id.web_title))
        page.tap(R.id.web_back)
        // Back removes the policy panel from the stack.
        assertNotSame(page, s.top())
    }
}
