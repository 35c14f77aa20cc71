/*
 * Single, eagerly built instance whose channel check reads the manifest meta-data again on every
 * call.
 */
package com.oblarix.sdk.utils

class HttpImpl private constructor() {
    /** The Google channel offers no Facebook, Twitter or Line sign-in. */
    fun isGoogleChannel() = "google" == GameParamDecrypt().channel

    companion object {
        private val INSTANCE = HttpImpl()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
