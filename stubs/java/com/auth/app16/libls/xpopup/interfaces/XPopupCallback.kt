// Stand-in for XPopup's XPopupCallback (this copy has only onShow and onDismiss).
package com.auth.app16.libls.xpopup.interfaces

import com.auth.app16.libls.xpopup.core.BasePopupView

interface XPopupCallback {
    fun onShow(popupView: BasePopupView?)
    fun onDismiss(popupView: BasePopupView?)
}

// Stand-in for XPopup's SimpleCallback: XPopupCallback with empty bodies.
open class SimpleCallback : XPopupCallback {
    override fun onShow(popupView: BasePopupView?) {}
    override fun onDismiss(popupView: BasePopupView?) {}
}
