/*
 * init wraps whatever default handler was installed before it. Each uncaught exception has its
 * stack trace saved first, and then the earlier handler still runs, so the platform's usual crash
 * handling is kept.
 */
package com.oblarix.sdk.utils.crash

import android.app.Application
import android.util.Log
import com.oblarix.sdk.utils.KKUtil

/** Stores an uncaught crash for the /error upload at the next start, then hands it on. */
class KKCrashUtils private constructor() {

    fun init(app: Application) {
        // This is captured before the replacement. If it is null, a crash is only saved and
        // nothing else handles it.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            KKUtil.saveCrash(Log.getStackTraceString(e))
            previous?.uncaughtException(thread, e)
        }
    }

    companion object {
        private val INSTANCE = KKCrashUtils()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
