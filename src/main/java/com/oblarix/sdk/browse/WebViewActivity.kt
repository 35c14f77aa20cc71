/*
 * Hosts one KKV2WebViewViewPanel in a ViewPanelRootView, given the url and title passed to entry.
 */
package com.oblarix.sdk.browse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.browse.view_holder.KKV2WebViewViewPanel

/** A web page screen; back closes it. */
class WebViewActivity : TinBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ViewPanelRootView(this)
        setContentView(root)
        // onRemove finishes the activity instead of taking out the panel's view, so the panel's
        // back button closes the screen; missing extras become empty strings.
        object : KKV2WebViewViewPanel(this, root) {
            override fun onRemove() = finish()
        }.setWebUrl(intent.getStringExtra(URL) ?: "").setTitleTxt(intent.getStringExtra(TITLE) ?: "").addToParent(root)
    }

    companion object {
        private const val TITLE = "title"
        private const val URL = "url"

        @JvmStatic
        fun entry(context: Context, title: String, url: String) =
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(TITLE, title).putExtra(URL, url))
    }
}
