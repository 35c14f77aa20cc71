package com.auth.app16.cores.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

object ToastView {
    @JvmStatic
    fun toastInfo(context: Context, msg: String?) = show(context, msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun toastHint(activity: Activity, msg: String) = show(activity, msg, Toast.LENGTH_SHORT)

    /** The user's tips after a login. */
    @JvmStatic
    fun toastUserInfo(activity: Activity, msg: String?) = show(activity, msg, Toast.LENGTH_LONG)

    private fun show(context: Context, msg: String?, duration: Int) = Toast.makeText(context, msg ?: "", duration).show()
}
