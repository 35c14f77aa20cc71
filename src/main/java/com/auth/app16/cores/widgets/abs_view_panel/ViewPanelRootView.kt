package com.auth.app16.cores.widgets.abs_view_panel

import android.content.Context
import android.util.AttributeSet

/** The view that panels are stacked in. */
class ViewPanelRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPanelView(context, attrs) {
    /** Shows [panel] (whose parent is this view) over [pre]. */
    fun addViewHolder(pre: AbsViewPanel, panel: AbsViewPanel) = panel.addToParent(pre)
}
