// Stands in for the Google, LINE, Twitter and TikTok sign-in services: each answers with the account a test's or the example's own call set, else as cancelled.
package com.signin

import android.content.Context

open class SignInService {
    /** (open id, nickname) the sign-in answers with; null answers as cancelled. */
    var account: Pair<String, String>? = null

    fun signIn(context: Context, done: (Pair<String, String>?) -> Unit) = done(account)
}

object GoogleSignIn : SignInService()
object LineSignIn : SignInService()
object TwitterSignIn : SignInService()
object TiktokSignIn : SignInService()
