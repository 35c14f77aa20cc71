/*
 * Hosts a single JavaScript-enabled WebView as the whole screen and loads the url extra, with a
 * Referer header when one is given. It finishes with RESULT_OK and one boolean extra when the page
 * navigates to the tingle scheme or the user backs out of the first page. Both exits go through
 * reply, so every result is RESULT_OK and the caller tells them apart by the extra.
 */
package com.oblarix.sdk.utils.trade.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.auth.app16.cores.TinBaseActivity

/**
 * Shows a pay page. The page ends the payment by opening `tingle://pay?result=1` (paid) or any
 * other result; this replies PayWebViewResult. Back out of the page replies PAY_WEB_VIEW_BACK.
 */
class PayWebViewActivityPanelTinBaseActivity : TinBaseActivity() {
    /**
     * Kept so that onBackPressed can step back through the page history.
     */
    private var mWebView: WebView? = null

    companion object {
        private const val REFERER = "referer"
        private const val URL = "url"

        /** payType and the flag are not used by the page. */
        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, flag: Boolean): Intent =
            Intent(context, PayWebViewActivityPanelTinBaseActivity::class.java).putExtra(REFERER, referer).putExtra(URL, url)
    }

    @Suppress("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        mWebView = web
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            @Deprecated("still the one the request form falls back to")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                // Returning false lets the WebView load every other url itself.
                if (uri.scheme != "tingle") return false
                reply(Intent().putExtra("PayWebViewResult", uri.getQueryParameter("result") == "1"))
                return true
            }
        }
        val referer = intent.getStringExtra(REFERER) ?: ""
        // An empty referer sends no extra header at all, rather than an empty Referer.
        web.loadUrl(intent.getStringExtra(URL) ?: "", if (referer.isEmpty()) emptyMap() else mapOf("Referer" to referer))
    }

    private fun reply(result: Intent) {
        setResult(RESULT_OK, result)
        finish()
    }

    @Deprecated("back steps through the page first")
    override fun onBackPressed() {
        if (mWebView?.canGoBack() == true) mWebView?.goBack() else reply(Intent().putExtra("PAY_WEB_VIEW_BACK", true))
    }
}
