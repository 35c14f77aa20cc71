/*
 * Reads and writes strings in the private preferences file tins_sp. Each getInstance makes a new
 * wrapper, but Android returns the same preferences object for one name, so all wrappers share one
 * store.
 */
package com.auth.app16.cores.utils

import android.content.Context
import com.auth.app16.cores.tins_context.TinsContext

/** The SDK's SharedPreferences; "" when a key is absent. */
class SpUtils private constructor() {
    private val mSp = TinsContext.getContext().getSharedPreferences("tins_sp", Context.MODE_PRIVATE)

    fun getCustomAppProfile(key: String): String = mSp.getString(key, "") ?: ""

    fun addCustomAppProfile(key: String, value: String) = mSp.edit().putString(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance() = SpUtils()
    }
}
