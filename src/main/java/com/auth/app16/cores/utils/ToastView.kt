/*
 * Shows short or long toasts whose text sits in a custom TextView coloured with Toasty's info
 * colours. The three public calls differ only in context type and duration.
 */
package com.auth.app16.cores.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.auth.app16.cores.widgets.toasty.Toasty

object ToastView {
    @JvmStatic
    fun toastInfo(context: Context, msg: String?) = show(context, msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun toastHint(activity: Activity, msg: String) = show(activity, msg, Toast.LENGTH_SHORT)

    /** The user's tips after a login. */
    @JvmStatic
    fun toastUserInfo(activity: Activity, msg: String?) = show(activity, msg, Toast.LENGTH_LONG)

    // In Toasty's colours: a text toast can't be styled since API 30, so its text gets a view of its own.
    @Suppress("DEPRECATION")
    private fun show(context: Context, msg: String?, duration: Int) = Toast.makeText(context, msg ?: "", duration).apply {
        view = TextView(context).apply {
            // A null msg leaves the TextView empty, matching the empty string given to makeText.
            text = msg
            setTextColor(context.getColor(Toasty.mInfoTextColor))
            setBackgroundColor(context.getColor(Toasty.mInfoBgColor))
            // Padding is in pixels, not dp, so it looks smaller on denser screens.
            setPadding(24, 12, 24, 12)
        }
    }.show()
}
