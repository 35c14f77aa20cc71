/*
 * Builds a ViewPanelRootView, watches it for removed children and adds the first login panel;
 * later panels stack and remove themselves inside that root.
 */
package com.oblarix.sdk.testimony

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.testimony.user_account_switch.TokenAuthViewPanel
import com.oblarix.sdk.testimony.view_panel.AuthViewPanel

/** The login screen: saved accounts if there are any, else the login form. Panels finish() it. */
class AuthTinActivity : TinBaseActivity(), AuthEventProxy {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ViewPanelRootView(this)
        setContentView(root)
        // The screen closes once its last panel is gone (sign-up removes them all).
        root.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {}

            override fun onChildViewRemoved(parent: View?, child: View?) {
                // Posting delays the count check until the current removal, and any panel added in
                // the same step, are done, so swapping one panel for another does not close the
                // screen.
                root.post { if (root.childCount == 0) finish() }
            }
        })
        val panel = if (AuthInfo.getAccountList().isEmpty()) AuthViewPanel(this, root) else TokenAuthViewPanel(this, root)
        // The root is passed as the previous view, and because ViewPanelRootView is a
        // ViewPanelView, enterInAnim receives it.
        panel.addToParent(root)
    }

    override fun isAuthLogin() = true
}
