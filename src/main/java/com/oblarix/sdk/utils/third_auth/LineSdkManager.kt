/*
 * Maps the LINE sign-in pair to AuthData as (first, "line", second). getInstance returns the
 * object itself.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.signin.LineSignIn

object LineSdkManager {
    fun getInstance() = this

    /** Signs in with LINE; a cancelled sign-in calls nothing. */
    fun auth(context: Context, call: (AuthData) -> Unit) =
        LineSignIn.signIn(context) { a -> a?.let { call(AuthData(it.first, "line", it.second)) } }
}
