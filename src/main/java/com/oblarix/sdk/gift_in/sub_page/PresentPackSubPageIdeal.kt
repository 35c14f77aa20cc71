/*
 * Contract for a gift-centre page: its id, icon and title resources, root view and opened flag,
 * with the visibility events setting that flag by default.
 */
package com.oblarix.sdk.gift_in.sub_page

import android.view.View

/** A page of the gift centre. */
interface PresentPackSubPageIdeal {
    fun isPageOpened(): Boolean
    fun onPageOpenedStatus(mOpenedStatus: Boolean)
    fun pageId(): Int
    fun icon(): Int
    fun title(): Int
    fun onRootView(): View

    fun onPageSupportVisible() = onPageOpenedStatus(true)

    fun onPageSupportInvisible() = onPageOpenedStatus(false)
}
