// Stand-in for XPopup's XPopup.Builder: options for a custom popup, then show().
package com.auth.app16.libls.xpopup

import android.content.Context
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.enums.PopupPosition
import com.auth.app16.libls.xpopup.interfaces.XPopupCallback

class XPopup {
    class Builder(context: Context) {
        private var mPopupCallback: XPopupCallback? = null
        private var mShadowBg = true
        private var mShadowBgColor = 0x7F000000
        private var mDismissDestroys = false
        private var mPopupPosition: PopupPosition? = null

        // Bars, blur, status-bar shade and keyboard moves are left as the activity has them.
        fun hasStatusBar(has: Boolean) = this
        fun hasNavigationBar(has: Boolean) = this
        fun hasBlurBg(has: Boolean) = this
        fun hasStatusBarShadow(has: Boolean) = this
        fun moveUpToKeyboard(move: Boolean) = this
        fun hasShadowBg(has: Boolean) = apply { mShadowBg = has }
        fun shadowBgColor(color: Int) = apply { mShadowBgColor = color }
        fun setPopupCallback(callback: XPopupCallback) = apply { mPopupCallback = callback }
        fun isDestroyOnDismiss(destroy: Boolean) = apply { mDismissDestroys = destroy }
        fun popupPosition(position: PopupPosition) = apply { mPopupPosition = position }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.apply {
            mPopupCallback = this@Builder.mPopupCallback
            mPopupPosition = this@Builder.mPopupPosition
            mDismissDestroys = this@Builder.mDismissDestroys
            // The shade colour is set at once as the popup's background, whereas XPopup fades its
            // shade in on show and out on dismiss.
            setBackgroundColor(if (mShadowBg) mShadowBgColor else 0)
        }
    }
}
