/*
 * Callbacks from a payment helper: the outcome with a message, and whether its dialog should show.
 */
package com.auth.app16.cores.bargains

/** What a BargainHelper reports to the payment screen. */
interface OnBargainResultListener {
    fun onResult(isSuccess: Boolean, msg: String)
    fun onShowDialog(isShow: Boolean)
    /** The pay page was left by back, with no result. */
    fun onVanish()
}
