// Stand-in for xUtils3's x: global init and the image loader.
package com.auth.app16.libls.xutils

import android.app.Application
import com.auth.app16.libls.xutils.image.ImageManager

object x {
    private val mImage by lazy { ImageManager() }

    @JvmStatic
    fun image() = mImage

    object Ext {
        internal var mApp: Application? = null
        internal var mDebug = false

        @JvmStatic
        fun init(app: Application) {
            // Replaces the stored app on each call, whereas xUtils3 keeps the first app it is
            // given.
            mApp = app
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            mDebug = debug
        }
    }
}
