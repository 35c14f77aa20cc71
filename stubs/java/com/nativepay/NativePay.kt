// Stands in for the native pay SDKs (zfypay, alipay, miniprogram, heepay): records the order, answers unpaid unless a test's own call set `paid`.
package com.nativepay

object NativePay {
    var paid = false
    /** (pay type, order JSON) of the last payment asked for. */
    var lastOrder: Pair<String, String>? = null

    fun pay(payType: String, order: String, done: (Boolean) -> Unit) {
        lastOrder = payType to order
        done(paid)
    }
}
