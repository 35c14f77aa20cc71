/*
 * Gives Java callers the device UUID from KKUtil as a static method.
 */
package com.auth.app16.cores.utils

import android.app.Application
import com.oblarix.sdk.utils.KKUtil

object DeviceUtil {
    @JvmStatic
    fun getUUID(app: Application): String = KKUtil.getUUID(app)
}
