/*
 * A private constructor and one eagerly created instance, returned by getInstance.
 */
package com.oblarix.sdk.renew

/** App update checks (none are made). */
class Vers private constructor() {
    companion object {
        private val INSTANCE = Vers()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
