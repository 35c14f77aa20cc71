/*
 * Delivers Twitter sign-in results through AuthTwitterCallback, building AuthData as (first,
 * "twitter", second). success is the interface's only method, so a cancelled sign-in produces no
 * callback at all.
 */
package com.oblarix.sdk.utils.third_auth

import android.app.Activity
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.signin.TwitterSignIn

object SevenPlayTwitterManager {
    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    fun getInstance() = this

    /** The stand-in service needs no set-up. */
    fun twitterInit() {}

    /** Signs in with Twitter; a cancelled sign-in calls nothing. */
    fun logIn(activity: Activity, callback: AuthTwitterCallback) =
        TwitterSignIn.signIn(activity) { a -> a?.let { callback.success(AuthData(it.first, "twitter", it.second)) } }
}
