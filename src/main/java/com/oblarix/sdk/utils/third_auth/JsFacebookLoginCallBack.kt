/*
 * Has a single method, so callers can pass a Kotlin lambda in its place.
 */
package com.oblarix.sdk.utils.third_auth

import com.auth.app16.cores.utils.otherlogin.AuthData

/** The outcome of a Facebook log-in: the account, or null when cancelled or failed. */
fun interface JsFacebookLoginCallBack {
    fun onLogIn(data: AuthData?)
}
