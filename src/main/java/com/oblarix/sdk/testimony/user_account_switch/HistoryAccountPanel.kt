/*
 * Builds the drop-down as one inflated row per entry of the owner's mLs, and rebuilds it from
 * scratch after each delete. The host must set mViewWidth and mViewHeight before layoutParams is
 * called, or the panel is 0 by 0. It also supplies onAction and onItemDeleteAction, and both
 * receive the row's index in mLs.
 */
package com.oblarix.sdk.testimony.user_account_switch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R

/** The saved-accounts drop-down of [mOwner]: a tap picks an account, the cross deletes it. */
class HistoryAccountPanel(root: ViewPanelRootView, private val mOwner: TokenAuthViewPanel, context: Context) :
    AbsViewPanel(context, root) {
    var mViewWidth = 0
    var mViewHeight = 0
    var onAction: ((Int?) -> Unit)? = null
    var onItemDeleteAction: ((Int?) -> Unit)? = null
    private var mList: LinearLayout? = null

    override fun getLayoutId() = R.layout.tingle_july_history_account_view_holder

    override fun layoutParams() = FrameLayout.LayoutParams(mViewWidth, mViewHeight)

    override fun initView() {
        mList = mContentView.findViewById(R.id.mList)
        fill()
    }

    private fun fill() {
        // Nothing is drawn until initView has found mList.
        val list = mList ?: return
        // Clearing first stops a refill after a delete from stacking new rows on top of the old
        // ones.
        list.removeAllViews()
        mOwner.mLs.forEachIndexed { i, user ->
            val row = LayoutInflater.from(mContext).inflate(R.layout.tingle_july_history_account_item, list, false)
            row.findViewById<TextView>(R.id.tv_account).text = user.user
            // The index is captured when the row is built, so it matches mLs only until the list
            // changes. The fill after a delete rebuilds the rows with fresh indices.
            row.setOnClickListener { onAction?.invoke(i) }
            row.findViewById<View>(R.id.iv_delete).setOnClickListener {
                onItemDeleteAction?.invoke(i)
                // The history keeps the deletion.
                AuthInfo.accounts = mOwner.mLs
                // The rebuild shows the list as it stands after the delete callback has run.
                fill()
            }
            list.addView(row)
        }
    }
}
