/*
 * A horizontal row of white notice text and a close label on a translucent dark background with 8
 * dp padding; the caller sets the text and decides what closing does.
 */
package com.oblarix.sdk.floats

import android.app.Activity
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils

/** A notice line over the game with a close button. */
class KKNoticeFloating(activity: Activity) : LinearLayout(activity) {
    private val mContent = TextView(activity).apply { setTextColor(Color.WHITE) }
    private val mClose = TextView(activity).apply {
        setTextColor(Color.WHITE)
        text = "  ×"
    }

    init {
        setBackgroundColor(0xCC000000.toInt())
        val pad = SizeUtils.dp2px(8f)
        setPadding(pad, pad, pad, pad)
        addView(mContent)
        addView(mClose)
    }

    fun setContent(content: String) {
        mContent.text = content
    }

    /**
     * Only the close label reacts; the view does not remove itself, so call has to remove it.
     */
    fun onCloseView(call: () -> Unit) = mClose.setOnClickListener { call() }
}
