// Stand-in for XPopup's BasePopupView: a full-window view laid over the activity's content.
package com.auth.app16.libls.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.auth.app16.libls.xpopup.enums.PopupPosition
import com.auth.app16.libls.xpopup.interfaces.XPopupCallback
import com.blankj.utilcode.util.ActivityUtils

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var mPopupCallback: XPopupCallback? = null
    internal var mPopupPosition: PopupPosition? = null
    internal var mDismissDestroys = false
    private var mCreated = false
    var isShow = false
        private set

    init {
        // A tap on the shade outside the content dismisses.
        setOnClickListener { dismiss() }
    }

    // Adds the popup's own content (first show, or again after a destroying dismiss).
    protected abstract fun initPopupContent()

    protected open fun onCreate() {}

    protected open fun onDismiss() {}

    fun show(): BasePopupView {
        if (isShow) return this
        var c = context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        val activity = c as? Activity ?: ActivityUtils.getTopActivity()
        if (!mCreated) {
            initPopupContent()
            mCreated = true
            onCreate()
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams(-1, -1))
        isShow = true
        // Called at once; XPopup calls onShow only after its show animation has run.
        mPopupCallback?.onShow(this)
        return this
    }

    fun dismiss() {
        if (!isShow) return
        (parent as? ViewGroup)?.removeView(this)
        isShow = false
        if (mDismissDestroys) {
            removeAllViews()
            mCreated = false
        }
        onDismiss()
        // Likewise called at once; XPopup calls onDismiss after its dismiss animation has
        // finished.
        mPopupCallback?.onDismiss(this)
    }
}
