/*
 * A singleton object that remembers the game's payment listener when a payment starts and gives
 * out a login callback that reports that payment as failed.
 */
package com.oblarix.sdk.bargain.proxy

import com.oblarix.sdk.testimony.proxy.AuthCallback

object PaymentProxy {
    /** The game's listener of the payment in progress; the payment screen reports to it. */
    var mPaymentListener: PaymentListener? = null

    fun getInstance() = this

    fun onPlayingParam(listener: PaymentListener): PaymentParamBuilder {
        // Each new payment replaces the stored listener, so only the latest one hears results.
        mPaymentListener = listener
        return PaymentParamBuilder()
    }

    /** For the login opened instead of a payment: that payment is abandoned, so the game hears error(). */
    fun getIPayListener(): AuthCallback = object : AuthCallback {
        override fun onLoginSuccess(data: String) {
            mPaymentListener?.error()
        }
    }
}
