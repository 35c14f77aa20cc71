/*
 * A full-size panel whose chained setters store the url and title before addToParent. initView
 * then fills the title bar, makes back call removeFromParent and loads the url in a WebView with
 * JavaScript enabled.
 */
package com.oblarix.sdk.browse.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R

/** A web page with a title bar; back removes it. */
open class KKV2WebViewViewPanel(context: Context, parent: ViewGroup) : AbsViewPanel(context, parent) {
    private var mUrl = ""
    private var mTitle = ""

    /**
     * The setters must be called before addToParent, because initView reads the fields only once,
     * during that call.
     */
    fun setWebUrl(url: String) = apply { mUrl = url }

    fun setTitleTxt(title: String) = apply { mTitle = title }

    override fun getLayoutId() = R.layout.tingle_web_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun initView() {
        mContentView.findViewById<TextView>(R.id.web_title).text = mTitle
        mContentView.findViewById<View>(R.id.web_back).setOnClickListener { removeFromParent() }
        mContentView.findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            // Setting a plain WebViewClient makes the WebView load followed links itself instead
            // of handing them to another app.
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
    }
}
