/*
 * Two shared token flags live in one instance, and WorkGround.onConfig calls the three config
 * steps in a fixed order.
 */
package com.oblarix.sdk.global_api

import android.content.Context

/** Token refresh state: refreshed this run, or a refresh still owed after a failure. */
class Hole private constructor() {
    var refreshToken = false
    var toRefreshToken = false

    companion object {
        @JvmField
        val ins = Hole()
    }
}

object WorkGround {
    /** Fetches the remote config: API entries, game config and unread messages. */
    fun onConfig(context: Context) {
        gameApi(context)
        wuYiConfig()
        msgReadCount()
    }
}
