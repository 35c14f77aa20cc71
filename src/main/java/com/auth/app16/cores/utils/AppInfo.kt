/*
 * Gives Java callers the app's channel name, or an empty string when none is found.
 */
package com.auth.app16.cores.utils

import android.app.Application
import com.oblarix.sdk.utils.ChannelUtil

object AppInfo {
    @JvmStatic
    fun gameChannel(app: Application): String = ChannelUtil.getChannel(app) ?: ""
}
