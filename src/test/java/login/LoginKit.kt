/*
 * Shared helpers for the login tests. They create accounts through HttpHelper and wait for the
 * reply, open the login screen through AppHolder16's user events and then build whichever activity
 * was started, and use short View extensions to find, fill, tick and tap views by id. top() picks
 * the most recent panel because the screen stacks panels that reuse ids, and agree() closes the
 * first-launch notice when it is up.
 */
package login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthUser
import com.nirvana.channel.ChannelAgent
import com.oblarix.sdk.R
import com.oblarix.sdk.testimony.AuthTinActivity
import com.oblarix.sdk.tingle.AppHolder16
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testkit.Kit

/** Login-test helpers: open the login screen the SDK's way, fill and tap its views. */
object LoginKit {
    /** Signs up (or with path "/login" logs in) on the server stand-in through HttpHelper; returns the user. */
    fun account(name: String, pass: String = "pw", path: String = "/register"): AuthUser {
        // Only the success callback sets user, and the caller waits until it does.
        var user: AuthUser? = null
        // "verify" repeats the password, which makes it a matching confirmation for the sign-up
        // path.
        HttpHelper.newInstance().url(path).addParam("user", name).addParam("pass", pass).addParam("verify", pass)
            .post(null, ClazzParse(AuthUser::class.java)) { r -> r.success { user = it } }
        Kit.waitFor { user != null }
        return user!!
    }

    /** AuthProxy.onLogin from a game activity, then the login screen it started. */
    fun open(game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()): AuthTinActivity {
        // onLogin only queues the intent, and started() then builds the screen from it.
        AppHolder16.userEvent().onLogin(game, null)
        return started(AuthTinActivity::class.java)
    }

    fun <T : Activity> started(cls: Class<T>): T {
        // Consumes the next queued intent, so each call matches one start. The !! and assertEquals
        // fail when nothing is queued or when another class was started.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The activity is built from the real intent, so it sees the same extras the SDK passed.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun View.v(id: Int): View = findViewById(id)
    fun View.type(id: Int, text: String) = (v(id) as EditText).setText(text)
    fun View.tap(id: Int) = v(id).performClick()
    /**
     * By default this ticks the agreement checkbox, which every form checks before sending a
     * request.
     */
    fun View.tick(id: Int = R.id.checkbox) = (v(id) as CheckBox).setChecked(true)
    fun View.text(id: Int) = (v(id) as TextView).text.toString()

    /** The topmost panel of the login screen (panels reuse ids, so look them up there). */
    fun Activity.top(): View = (window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        .let { it.getChildAt(it.childCount - 1) }

    /** Closes the first-launch notice, if it is up. */
    fun Activity.agree() = window.decorView.findViewById<View>(R.id.btn_agree)?.performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun events() = ChannelAgent.EVENTS
}
