/*
 * Built in code: the gift icon as background, a full-width caption along the bottom and an 8 dp
 * red square in the top-end corner. Callers set the numbers, dimming and click action, and show or
 * hide the square through readIcon.
 */
package com.oblarix.sdk.floats

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil

/** The floating gift icon: the user's VIP index and level, and a red "new" dot (readIcon). */
class KKIconFloatView(activity: Activity) : FrameLayout(activity) {
    private val mLevel = TextView(activity).apply {
        setTextColor(Color.WHITE)
        textSize = 8f
        gravity = Gravity.CENTER
    }
    private val mRead = View(activity).apply { setBackgroundColor(Color.RED) }

    init {
        setBackgroundResource(R.mipmap.tingle_july_gift_icon)
        addView(mLevel, LayoutParams(-1, -2, Gravity.BOTTOM))
        val dot = SizeUtils.dp2px(8f)
        addView(mRead, LayoutParams(dot, dot, Gravity.END or Gravity.TOP))
    }

    /** [dim] halves the alpha; [showLevel] false hides the numbers. */
    fun setIcon(vipIndex: Int, level: Int, dim: Boolean, showLevel: Boolean) {
        // The string resource takes vipIndex first and level second.
        mLevel.text = context.getString(R.string.tingle_gift_float_level, vipIndex, level)
        mLevel.visibility = if (showLevel) VISIBLE else GONE
        alpha = if (dim) .5f else 1f
    }

    fun setClickFloat(click: Runnable) = setOnClickListener {
        // Every click is counted in analytics before the caller's action runs.
        AnalyticsEventUtil.getInstance().clickFloatEvent()
        click.run()
    }

    fun readIcon(): View = mRead
}
