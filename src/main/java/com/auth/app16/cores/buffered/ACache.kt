/*
 * Saves each string as a whole file named by its key under cacheDir/ACache, so a put replaces the
 * old content and every read goes back to disk.
 */
package com.auth.app16.cores.buffered

import com.auth.app16.cores.tins_context.TinsContext
import java.io.File

/** Strings kept as files in the app's cache folder, one file a key. */
class ACache private constructor(private val mDir: File) {

    fun put(key: String, value: String) {
        mDir.mkdirs()
        File(mDir, key).writeText(value)
    }

    /** null when nothing is stored under the key. */
    fun getAsString(key: String): String? = File(mDir, key).takeIf { it.exists() }?.readText()

    companion object {
        @JvmStatic
        fun get() = ACache(File(TinsContext.getContext().cacheDir, "ACache"))
    }
}
