// Stand-in for Tencent MMKV: initialize creates and returns the storage root folder.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    /**
     * Only makes the folder; MMKV also loads its native library here.
     */
    @JvmStatic
    fun initialize(context: Context): String = File(context.filesDir, "mmkv").apply { mkdirs() }.path
}
