/*
 * Builds the legal page addresses by adding fixed paths to the configured base URL each time one
 * is asked for.
 */
package com.auth.app16.cores.jin_equips

/** Terms, protocol and privacy pages on the game's server. */
object TinsApi {
    private fun page(path: String) = TinsEquips.getInstance().baseUrl + path

    fun serviceUrl() = page("/terms")

    fun registerProtocol() = page("/protocol")

    fun policyUrl() = page("/policy")
}
