// Stand-in for XPopup's CenterPopupView: the impl layout inflated in the middle of the popup.
package com.auth.app16.libls.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import com.auth.app16.libls.xpopup.enums.PopupPosition

abstract class CenterPopupView(context: Context) : BasePopupView(context) {
    protected abstract fun getImplLayoutId(): Int

    // 0: no cap on the content width.
    protected open fun getMaxWidth(): Int = 0

    override fun initPopupContent() {
        val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
        content.isClickable = true
        // Placing the content at End for PopupPosition.Right is this stub's own behaviour;
        // XPopup's CenterPopupView always centres its content.
        val gravity = if (mPopupPosition == PopupPosition.Right) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.CENTER
        (content.layoutParams as LayoutParams).gravity = gravity
        addView(content)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val max = getMaxWidth()
        getChildAt(0)?.takeIf { max in 1 until it.measuredWidth }?.measure(
            MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST))
    }
}
