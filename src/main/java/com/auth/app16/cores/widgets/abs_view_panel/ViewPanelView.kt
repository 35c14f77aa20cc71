/*
 * A FrameLayout made clickable when it is created; it serves as each panel's container and,
 * through ViewPanelRootView, as the root of the stack.
 */
package com.auth.app16.cores.widgets.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds one panel's view; it takes the touches so none reach the panels beneath. */
open class ViewPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        isClickable = true
    }
}
