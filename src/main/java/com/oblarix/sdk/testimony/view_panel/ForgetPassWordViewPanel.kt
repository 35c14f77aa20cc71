/*
 * Full-screen panel that lists the configured support contacts as "key: value" lines and closes
 * itself from its back button.
 */
package com.oblarix.sdk.testimony.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16

/** Forgotten password: customer service resets it, so this shows their contacts (from /api). */
class ForgetPassWordViewPanel(context: Context, parent: ViewGroup) : AbsViewPanel(context, parent) {
    override fun getLayoutId() = R.layout.tingle_forget_password_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun initView() {
        // With no gameApiUrl yet, orEmpty gives an empty map and the text stays blank.
        val contacts = AppHolder16.getConfigurator().gameApiUrl?.apiFactoryInfo().orEmpty()
        mContentView.findViewById<TextView>(R.id.tv_contacts).text =
            contacts.filterValues { it.isNotEmpty() }.entries.joinToString("\n") { "${it.key}: ${it.value}" }
        // Back removes this panel from its parent and leaves the activity running.
        mContentView.findViewById<View>(R.id.cs_page_back).setOnClickListener { removeFromParent() }
    }
}
