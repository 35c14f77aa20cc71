/*
 * Reached through PaymentProxy.mPaymentListener, which holds the game's current listener.
 */
package com.oblarix.sdk.bargain.proxy

/** The game's listener for the result of one payment. */
interface PaymentListener {
    fun success()
    fun error()
}
