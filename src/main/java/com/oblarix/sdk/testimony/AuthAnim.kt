/*
 * Stateless 200 ms alpha animations for login panels to call from their enterInAnim and exitAnim.
 */
package com.oblarix.sdk.testimony

import android.view.View
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView

/** Fades login panels in and out. */
object AuthAnim {
    private const val DURATION = 200L

    fun enterInAnim(preView: ViewPanelView?, contentView: View?) {
        contentView ?: return
        contentView.alpha = 0f
        contentView.animate().alpha(1f).setDuration(DURATION).start()
    }

    /** [end] runs once the view has faded out. */
    fun exitAnim(contentView: View?, end: () -> Unit) {
        // With a null view the animation chain is skipped and end runs at once, so the removal
        // still happens.
        contentView?.animate()?.alpha(0f)?.setDuration(DURATION)?.withEndAction(end)?.start() ?: end()
    }
}
