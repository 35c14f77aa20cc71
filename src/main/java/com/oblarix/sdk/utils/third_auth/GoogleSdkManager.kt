/*
 * Wraps the sign-in pair into AuthData as (first, "google", second), in the same slots where
 * LoginCallback puts the user id and the name.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.signin.GoogleSignIn

object GoogleSdkManager {
    fun getInstance() = this

    /** Signs in with Google; a cancelled sign-in calls nothing. */
    fun auth(context: Context, call: (AuthData) -> Unit) =
        GoogleSignIn.signIn(context) { a -> a?.let { call(AuthData(it.first, "google", it.second)) } }
}
