/*
 * A singleton that adds and removes overlay views in the content frame of whichever activity
 * ActivityUtils reports as top when it is called.
 */
package com.oblarix.sdk.floats

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils

/** Puts float views over the top activity's content. */
class FloatViewHelper private constructor() {

    /** false when there is no top activity. A view already shown elsewhere is moved. */
    fun createFloatView(view: View, layoutParams: FrameLayout.LayoutParams): Boolean {
        val content = ActivityUtils.getTopActivity()?.findViewById<FrameLayout>(android.R.id.content) ?: return false
        // Detaching first is needed because addView throws for a view that already has a parent;
        // for a new view this does nothing.
        closeFloatView(view)
        content.addView(view, layoutParams)
        return true
    }

    fun closeFloatView(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val sInstance = FloatViewHelper()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
