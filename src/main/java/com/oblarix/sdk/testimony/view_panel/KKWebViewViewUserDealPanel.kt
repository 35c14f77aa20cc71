package com.oblarix.sdk.testimony.view_panel

import android.content.Context
import android.view.ViewGroup
import com.oblarix.sdk.browse.view_holder.KKV2WebViewViewPanel

/** Terms, privacy and service pages over the login panels. */
class KKWebViewViewUserDealPanel(context: Context, parent: ViewGroup) : KKV2WebViewViewPanel(context, parent)
