/*
 * A TikTok result becomes AuthData (first, "tiktok", second) and is passed to onAccessToken. A
 * null result triggers no callback.
 */
package com.oblarix.sdk.utils.third_auth.tiktok

import android.app.Activity
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.signin.TiktokSignIn

object TiktokManager {
    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthCode: AuthData)
    }

    fun getInstance() = this

    /** Signs in with TikTok; a cancelled sign-in calls nothing. */
    fun logIn(activity: Activity, callback: TiktokLoginCallBack) =
        TiktokSignIn.signIn(activity) { a -> a?.let { callback.onAccessToken(AuthData(it.first, "tiktok", it.second)) } }
}
