/*
 * A container view that always measures itself 1 pixel wide and 0 tall, whatever size its children
 * or layout params ask for. Once attached, it logs whether the status bar is showing each time
 * window insets are delivered. It also logs the start and end of window-insets animations that
 * pass through it. Callers set its layout height through statusBarHeightChanged.
 */
package com.auth.app16.cores.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.WindowInsetsAnimation
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat

/**
 * The three constructors pass straight to FrameLayout, so the view can be created in code or
 * inflated from XML with or without a default style.
 */
class StatusBarView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This runs after super.onMeasure, so it replaces whatever size FrameLayout worked out
        // from the specs and children.
        setMeasuredDimension(1, 0) // 状态栏高度设为 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is set again on every attach and replaces any earlier one. It returns the
        // insets unchanged, so they are not consumed here.
        setOnApplyWindowInsetsListener { _, insets ->
            Log.d("StatusBarView","setOnApplyWindowInsetsListener")
            val isStatusBarVisible: Boolean
            // API 30 and up asks the insets directly whether the status-bar type is visible. Older
            // versions treat any top system-window inset above 0 as a visible status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                isStatusBarVisible = insets.isVisible(WindowInsetsCompat.Type.statusBars())
            }else{
                isStatusBarVisible = insets.systemWindowInsetTop > 0
            }
            if (isStatusBarVisible){
                Log.d("StatusBarView", "状态栏显示")
            }else{
                Log.d("StatusBarView","状态栏隐藏")
            }
            return@setOnApplyWindowInsetsListener insets
        }
    }

    override fun dispatchWindowInsetsAnimationStart(
        animation: WindowInsetsAnimation,
        bounds: WindowInsetsAnimation.Bounds
    ): WindowInsetsAnimation.Bounds {
        Log.d("StatusBarView","dispatchWindowInsetsAnimationStart")
        return super.dispatchWindowInsetsAnimationStart(animation, bounds)
    }

    override fun dispatchWindowInsetsAnimationEnd(animation: WindowInsetsAnimation) {
        super.dispatchWindowInsetsAnimationEnd(animation)
        Log.d("StatusBarView","dispatchWindowInsetsAnimationEnd")
    }

    /**
     * This requires the view to already have layout params, which means it has been added to a
     * parent. Setting them again asks for a new layout pass.
     */
    private fun changeHeight(statusBarHeight: Int) {
        val layoutParams = layoutParams
        layoutParams.height = statusBarHeight
        setLayoutParams(layoutParams)
    }


    /**
     * An equal height returns early and skips the relayout. For example, calling with 48 when the
     * height is already 48 does nothing, while calling it when the height is 0 sets 48.
     */
    fun statusBarHeightChanged(statusBarHeight: Int) {
        if (layoutParams.height == statusBarHeight) return
        changeHeight(statusBarHeight)
    }

    companion object {
        private const val TAG = "StatusBarView"
    }
}
