/*
 * A singleton bridge between the game and the login flow: onLogin stores a one-shot callback and
 * opens AuthTinActivity, and onLogInCallBack delivers the result. The session itself lives in
 * AuthInfo, which the other methods read or clear.
 */
package com.oblarix.sdk.testimony.proxy

import android.app.Activity
import android.content.Intent
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.testimony.AuthTinActivity

/** The login side of the SDK: the login screen, the stored session and logouts. */
class AuthProxy private constructor() {
    private var mCallback: AuthCallback? = null
    private var mAuthExit: AuthExit? = null

    /** Opens the login screen; [callback] gets the user's JSON once a login there succeeds. */
    fun onLogin(activity: Activity, callback: AuthCallback?) {
        // A second onLogin before the first completes replaces the callback, so only the latest
        // caller hears of the login.
        mCallback = callback
        activity.startActivity(Intent(activity, AuthTinActivity::class.java))
    }

    /** Hands a login's user JSON to the pending callback, once. */
    fun onLogInCallBack(json: String) {
        val callback = mCallback
        // Clearing before the call turns a repeated or re-entrant call into a no-op for the
        // callback, while the tip flag is still set each time.
        mCallback = null
        // the user's tips show once over the game after a login
        KXF.getInstance().mHintUserInfo = true
        callback?.onLoginSuccess(json)
    }

    fun isLogOut() = AuthInfo.isLoginOut()

    fun loginUserInfo(): AuthUser? = AuthInfo.getLogInUser()

    /**
     * Null when no user is logged in; otherwise the stored AuthUser as JSON.
     */
    fun loginUserInfoStr(): String? = loginUserInfo()?.let { GsonUtils.toJson(it) }

    /** Ends the session; a logout the game did not ask for ([byGame] false) is passed to the AuthExit. */
    fun userClear(activity: Activity?, byGame: Boolean) {
        AuthInfo.saveLogInUser(null)
        // onExitLogin passes true, for example, so the game is not told about a logout it made
        // itself; with no AuthExit set, no one is told.
        if (!byGame) mAuthExit?.onLoginExit()
    }

    /** The game's logout. */
    fun onExitLogin(activity: Activity) = userClear(activity, true)

    fun setUserLoginExit(exit: AuthExit) {
        mAuthExit = exit
    }

    fun enterUserCenter(activity: Activity) = PresentPackActivity.entry(activity)

    companion object {
        private val sInstance = AuthProxy()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
