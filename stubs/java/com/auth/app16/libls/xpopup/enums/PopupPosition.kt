// Stand-in for XPopup's PopupPosition: the side a popup sits on.
package com.auth.app16.libls.xpopup.enums

/**
 * Only Right here; XPopup's enum also has Left, Top and Bottom.
 */
enum class PopupPosition { Right }
