/*
 * Empty start-up hook, so calling it has no effect.
 */
package com.oblarix.sdk.utils.af_support

object KKLibUtil {
    /** No attribution library is bundled, so there is nothing to set up. */
    @JvmStatic
    fun onInit() {}
}
