/*
 * View helpers: one hides an activity's system bars, and the other two fade a view in or out with
 * the default animator.
 */
package com.auth.app16.cores.utils

import android.app.Activity
import android.content.Context
import android.view.View

/** Hides the status and navigation bars of the context's activity (immersive sticky). */
@Suppress("DEPRECATION")
fun hideSysUI(context: Context) {
    (context as? Activity)?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

/** Shows the view, fading it in. */
fun View.visibleAlphaAnimation() {
    // Alpha is reset to 0 first so the fade always starts from transparent, even when the view was
    // already visible.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).start()
}

/** Fades the view out, then hides it. */
fun View.goneAlphaAnimation() {
    animate().alpha(0f).withEndAction { visibility = View.GONE }.start()
}
