/*
 * A centred popup whose layout CenterPopupView inflates; onCreate fills in the text and makes the
 * button dismiss the popup.
 */
package com.oblarix.sdk.testimony

import android.content.Context
import android.view.View
import android.widget.TextView
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16

/** First-launch agreement: the game's protocol text and an agree button. */
class AuthAlertDialog(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.tingle_auth_alert_dialog

    override fun onCreate() {
        super.onCreate()
        // With no game API config or no protocol, the text is empty.
        findViewById<TextView>(R.id.tv_content).text = AppHolder16.getConfigurator().gameApiUrl?.protocol ?: ""
        findViewById<View>(R.id.btn_agree).setOnClickListener { dismiss() }
    }
}
