/*
 * Visibility is the only state: showLoading and showContent toggle it, and isHttpsRequest is true
 * exactly while the cover is shown.
 */
package com.oblarix.sdk.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A waiting cover over a form while its request runs. */
class HttpRequestFrame(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun isHttpsRequest() = visibility == VISIBLE

    fun showLoading() {
        visibility = VISIBLE
    }

    fun showContent() {
        visibility = GONE
    }
}
