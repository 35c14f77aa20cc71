/*
 * Every field is nullable, so an absent list or name stays null.
 */
package com.oblarix.sdk.utils.trade.model

/** /payments data: the pay channels offered for the money. */
class PayBeanList(val list: List<PayBean>?) {
    class PayBean(val payType: String?, val name: String?)
}
