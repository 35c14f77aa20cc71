/*
 * Reads the channel afresh from the manifest meta-data on every call, through a new
 * GameParamDecrypt.
 */
package com.oblarix.sdk.utils

import android.content.Context

object ChannelUtil {
    /** The game's channel (meta-data TINGLE_CHANNEL). */
    @JvmStatic
    fun getChannel(context: Context): String? = GameParamDecrypt().channel
}
