/*
 * Unpacks the payJson extra, passes its payType and dataJson strings to NativePay.pay, and
 * finishes with RESULT_OK and the boolean outcome once the SDK calls back.
 */
package com.oblarix.sdk.utils.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.auth.app16.cores.TinBaseActivity
import com.nativepay.NativePay
import org.json.JSONObject

/** Pays a native-mode order ({payType, dataJson}) through the native pay SDK; replies PayWebViewResult. */
class ByAndroidPayingActivityTinBaseActivity : TinBaseActivity() {
    companion object {
        private const val PAY_JSON = "payJson"

        @JvmStatic
        fun createIntent(context: Context, payJson: String): Intent =
            Intent(context, ByAndroidPayingActivityTinBaseActivity::class.java).putExtra(PAY_JSON, payJson)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra parses as {}, so both fields are sent as empty strings.
        val pay = JSONObject(intent.getStringExtra(PAY_JSON) ?: "{}")
        NativePay.pay(pay.optString("payType"), pay.optString("dataJson")) { paid ->
            setResult(RESULT_OK, Intent().putExtra("PayWebViewResult", paid))
            finish()
        }
    }
}
