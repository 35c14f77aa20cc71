/*
 * Registered through AuthProxy.setUserLoginExit; logouts the game makes itself never reach it.
 */
package com.oblarix.sdk.testimony.proxy

/** Told when the SDK itself ends the session. */
interface AuthExit {
    fun onLoginExit()
}
