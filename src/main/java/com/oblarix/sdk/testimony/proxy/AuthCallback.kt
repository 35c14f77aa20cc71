/*
 * Set on each AuthProxy.onLogin call and called at most once, through onLogInCallBack.
 */
package com.oblarix.sdk.testimony.proxy

/** Gets the logged-in user's JSON when a login on the SDK screen succeeds. */
interface AuthCallback {
    fun onLoginSuccess(data: String)
}
