/*
 * Host contract: the status bar height, plus adding and removing StatusBarView instances.
 */
package com.auth.app16.cores.widgets

interface StatusBarViewIdeal {
    fun statusBarHeight(): Int
    fun addStatusBarViews(statusBarView: StatusBarView)
    fun removeStatusBarViews(statusBarView: StatusBarView)
}
