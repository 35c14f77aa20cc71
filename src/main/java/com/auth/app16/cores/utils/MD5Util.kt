/*
 * Java-callable wrapper over EncryptUtils; lowercase makes the hex letters small whatever case
 * that call returns.
 */
package com.auth.app16.cores.utils

import com.blankj.utilcode.util.EncryptUtils

object MD5Util {
    /** Lower-case hex MD5 of the text. */
    @JvmStatic
    fun toMd5(text: String): String = EncryptUtils.encryptMD5ToString(text).lowercase()
}
