/*
 * Shows a centered popup that loads one gift pack from the "/gift" endpoint and displays its
 * content, instructions and redeem code. setGiftId must be called before the popup is created,
 * because onCreate starts the request right away using mGiftId. The state layout moves from
 * loading to content, or to error on a parse failure, request failure or cancel. parseGift fills
 * the text views and stores code, which onClick then copies and reports. Dismissing the popup
 * hides the system UI again.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import org.json.JSONObject

internal class PresentPackPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    private var mGiftId = ""
    private var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    /**
     * Stays empty until a response is parsed, so taps on the copy button do nothing before that.
     */
    private var code = ""

    override fun getImplLayoutId(): Int {
        return R.layout.tingle_gift_bag_pop
    }

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        // The request is sent with whatever mGiftId holds at this point, including an empty
        // string.
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()

        HttpHelper.newInstance()
            .url("/gift")
            .addParam("id", mGiftId)
            .postString { res ->
                res.successRaw({
                    // If parsing throws, for example because the "explain" or "code" key is
                    // missing, the error state is shown instead of the content.
                    try {
                        parseGift(it)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                })
                res.failure({
                    mStateLayout?.setErrorTextEx(it.msg)
                    mStateLayout?.showError()
                })
                // A cancelled request gets the generic no-network text rather than a server
                // message.
                res.cancel({
                    mStateLayout?.setErrorTextEx(AppHolder16.getContext().getString(R.string.tingle_str_not_network))
                    mStateLayout?.showError()
                })
            }
    }

    private fun parseGift(string: String) {
        try {
            // toInt throws for a non-numeric id such as "", and the catch keeps that analytics
            // failure from stopping the parse.
            AnalyticsEventUtil.getInstance().receiveLevelPackageEvent(mGiftId.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val json = JSONObject(string)
        // optString gives "" when "content" is missing, but the getString calls below throw, which
        // sends the popup to its error state.
        val info = json.optString("content")
        val methods = json.getString("explain")
        code = json.getString("code")
        copy?.text = AppHolder16.getContext().getString(R.string.tingle_str_copy_conversion_code_1, code)
        this.methods?.text = methods
        this.info?.text = info
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_gb_item_get -> {
                if (code.isEmpty()) return
                ClipboardUtils.copyText(code)
                AnalyticsEventUtil.getInstance().platformPackageEvent(code)
                ToastView.toastInfo(
                    AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.tingle_july_copy)
                )
            }
        }
    }

    /**
     * Caps the popup at half the app screen width, so a 1080px width gives 540.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

    /**
     * Returns this so the id can be chained onto the constructor before showing.
     */
    fun setGiftId(mGiftId: String): PresentPackPop {
        this.mGiftId = mGiftId
        return this
    }
}
