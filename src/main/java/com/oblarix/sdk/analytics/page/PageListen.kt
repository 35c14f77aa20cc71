/*
 * A single lifecycle listener registered on the application. After initialize, every resumed
 * activity asks KXF to set up and show any pending hint, and every destroyed activity is passed to
 * KXF; the other callbacks do nothing.
 */
package com.oblarix.sdk.analytics.page

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.tingle.AppHolder16

/** Drives the floating icon and the login hint from the app's activity lifecycle. */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * AppHolder16 must already hold the application context when this is called.
     */
    fun initialize() = AppHolder16.getContext().registerActivityLifecycleCallbacks(this)

    // Resumed, not created: the activity's content view is in place by then.
    override fun onActivityResumed(activity: Activity) {
        // This runs on every resume, including returns from the SDK's own screens, so both KXF
        // calls repeat and must tolerate that.
        KXF.getInstance().onCreate()
        KXF.getInstance().hintUserInfo()
    }

    override fun onActivityDestroyed(activity: Activity) = KXF.getInstance().onDestroy(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val sInstance = PageListen()

        @JvmStatic
        fun get() = sInstance
    }
}
