/*
 * Runs a purchase for the BargainHelper interface. getPayListChannel fetches the offered channels
 * from /payments. toPay either opens the custom conversion page or posts /pay and routes the
 * returned order by payType and mode. Every route that opens a screen first calls onPayResulting,
 * which registers one activity-result launcher on the given AppCompatActivity. The result comes
 * back through PayingContract and is reported to the listener set with setPlayResultListener. A
 * second toPay before the first finishes replaces mParam and the stored order.
 */
package com.oblarix.sdk.utils.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.bargains.BargainHelper
import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.extra.ByAndroidPayingActivityTinBaseActivity
import com.oblarix.sdk.utils.trade.model.PayBeanList
import com.oblarix.sdk.utils.trade.ui.PayWebViewActivityPanelTinBaseActivity
import org.json.JSONObject

/**
 * Singleton that keeps the current PlayingParam, order JSON and result launcher between toPay and
 * the activity result, until onDestroy clears them.
 */
class BargainHelperImpl private constructor() : BargainHelper<PayBeanList> {

    companion object {
        /**
         * Extra key under which PayingContract stores the activity's result code.
         */
        private const val PAYING_CONTRACT_RESULT_CODE = "PayIngContactResultCode"
        /**
         * Also the key the launcher is registered under in the activity's result registry.
         */
        private const val TAG = "PayingViewHolderPayHelper"
        /**
         * Built on the first getInstance call and kept for the life of the process.
         */
        private var mPayHelper: BargainHelperImpl? = null

        @JvmStatic
        fun getInstance(): BargainHelperImpl {
            if (null != mPayHelper) {
                return mPayHelper!!
            }
            mPayHelper = BargainHelperImpl()
            return mPayHelper!!
        }
    }

    /**
     * The parsed /pay response. onPay sets it and onParsePay reads it, and for native modes the
     * whole object is sent on as dataJson.
     */
    private var payingToOrder: JSONObject? = null

    /**
     * Registered lazily by onPayResulting. While it is null, no pay screen can be launched.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    /**
     * The param of the payment in progress. Both the /pay body and the conversion query are built
     * from its toMap().
     */
    private var mParam: PlayingParam? = null

    /**
     * Receives every outcome. onDestroy does not clear it, so it stays set until it is replaced.
     */
    private var mPlayResultListener: OnBargainResultListener? = null

    /**
     * Nothing is prepared here; the launcher is set up lazily in onPayResulting.
     */
    override fun init(activity: Activity) {
    }

    /**
     * Posts the money to /payments and parses the data into PayBeanList. Success, failure and
     * cancel each end in exactly one of the two callbacks.
     */
    override fun getPayListChannel(
        mParam: PlayingParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int, String) -> Unit
    ) {
        // A null param or money is sent as an empty string.
        HttpHelper.newInstance().url("/payments").addParam("money", mParam?.money ?: "")
            .post(
                clazz = ClazzParse(PayBeanList::class.java)
            ) {
                it.success {
                    mISuccess(it)
                }.failure {
                    // The server's error code and message are passed through unchanged.
                    mIError(it.code, it.msg)
                }.cancel {
                    // A cancelled request is reported as code -1 with an empty message.
                    mIError(-1, "")
                }
            }
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    /**
     * mParam is stored before branching, so onCustomPay, onPay and the later result callback all
     * read this call's param.
     */
    override fun toPay(mContext: Context?, mParam: PlayingParam?) {
        // A null param returns without calling the listener.
        if (null == mParam) {
            return
        }
        this.mParam = mParam
        // "custom" skips the /pay request and opens the conversion page directly.
        if ("custom" == mParam.payType) {
            if (null != mContext) {
                onCustomPay(mContext)
            }
            return
        }
        // A null context also ends the call silently, after mParam has already been stored.
        if (null != mContext) {
            onPay(mContext)
        }
    }

    /**
     * The launcher is unregistered here, so the next payment registers again against the activity
     * it is given.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.unregister()
        mPayResult = null
    }

    /**
     * Posts the param map to /pay as a raw-string request, and only the success branch moves on.
     * Failure and cancel both report onShowDialog(false) and then show a toast.
     */
    private fun onPay(mContext: Context) {
        HttpHelper.newInstance().url("/pay").addParam(mParam?.toMap()).postString {
            it.successRaw {
                try {
                    // The raw body must be a JSON object. If parsing or routing throws, it is
                    // reported as a failed result with the data-exception message.
                    payingToOrder = JSONObject(it)
                    onParsePay(mContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult(false, mContext.getString(R.string.tingle_data_exception))
                }
            }.failure {
                mPlayResultListener?.onShowDialog(false)
                ToastView.toastInfo(mContext, it.msg)
            }.cancel {
                mPlayResultListener?.onShowDialog(false)
                // A cancelled request shows the generic network message because there is no server
                // message to show.
                ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_network_connection_exception))
            }
        }
    }

    /**
     * Checks payType "yxpay" first, before the order's mode field is looked at.
     */
    private fun onParsePay(mContext: Context) {
        // When called from onPay, the field has just been set, so this return applies only to
        // other callers.
        if (null == payingToOrder) {
            return
        }
        // decide which type to use
        if ("yxpay" == mParam?.payType) {
            // "yxpay" counts as paid as soon as /pay responds; no payment screen is opened.
            mPlayResultListener?.onResult(true, AppHolder16.getContext().getString(R.string.tingle_str_pay_success_hint))
            return
        }
        // optString with default "" turns a missing key into an empty string, which matches no
        // mode. For example, {"mode":"webview","url":"u"} opens u with an empty referer.
        val payMode = payingToOrder?.optString("mode", "") ?: ""
        val entryUrl = payingToOrder?.optString("url", "") ?: ""
        val referer = payingToOrder?.optString("referer", "") ?: ""
        // Native pay modes go to the native pay activity with the whole order JSON. "webview" opens
        // the in-app page. "browser" hands the url to an external app, which reports no result.
        // Any other mode does nothing.
        if (isNativePayMode(payMode)) {
            // toString re-serialises the whole response, not just its url.
            entryAndroidPay(mContext, payingToOrder.toString())
        } else if ("webview" == payMode) {
            onPayResulting(mContext)
            // onPayResulting runs first so mPayResult is registered; otherwise this launch would
            // be skipped.
            mPayResult?.launch(PayWebViewActivityPanelTinBaseActivity.createIntent(mContext, referer, mParam?.payType ?: "", entryUrl, false))
        } else if ("browser" == payMode) {
            val uri = Uri.parse(entryUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // resolveActivity checks that some app can open the url, because startActivity with no
            // matching app throws ActivityNotFoundException.
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.tingle_str_url_error_and_retry_hint))
            }
        }
    }

    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        // Registers the launcher first so the launch below has a target.
        onPayResulting(mContext)
        val param = HashMap<String, String>()
        param["payType"] = mParam?.payType ?: ""
        param["dataJson"] = dataJson
        // The payload is a JSON object with payType and dataJson, where dataJson is the full /pay
        // response as a string.
        mPayResult?.launch(ByAndroidPayingActivityTinBaseActivity.createIntent(mContext, GsonUtils.toJson(param)))
    }

    private fun isNativePayMode(payMode: String): Boolean {
        // Exact, case-sensitive match against four mode names. Any other value falls through to
        // the webview and browser checks.
        return payMode in arrayOf("zfypay", "alipay", "miniprogram", "heepay")
    }

    /**
     * Replaces any earlier listener. With null, every later outcome goes unreported.
     */
    override fun setPlayResultListener(playResultListener: OnBargainResultListener?) {
        mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnBargainResultListener? {
        return mPlayResultListener
    }

    override fun onPayingVersion(mVersion: Int) {

    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {
    }

    /**
     * The input Intent is launched as it is, and the output is the returned Intent with the result
     * code added.
     */
    class PayingContract : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            // A null intent becomes an empty one, so the callback always gets an Intent carrying
            // the result code.
            val result = intent ?: Intent()
            // For example, a back exit from the pay page arrives with PAY_WEB_VIEW_BACK true and
            // PayIngContactResultCode -1, which is RESULT_OK.
            result.putExtra(PAYING_CONTRACT_RESULT_CODE, resultCode)
            return result
        }

    }

    /**
     * Registers the launcher, then opens the conversion page with an empty referer and payType
     * "custom".
     */
    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        mPayResult ?: return
        // The page url is "/conversion?/conversion.html" with the param map added as query.
        mPayResult?.launch(
            PayWebViewActivityPanelTinBaseActivity.createIntent(
                mContext, "", "custom",
                HttpHelper.newInstance().url("/conversion?/conversion.html").addQuery(mParam?.toMap()).urlString(), false
            )
        )
    }

    private fun onPayResulting(mContext: Context) {
        // The context must be an AppCompatActivity, or the cast throws. The callback is registered
        // once and keeps this first mContext until onDestroy.
        val activity = mContext as AppCompatActivity
        if (mPayResult == null) {
            mPayResult = activity.activityResultRegistry
                .register(TAG, PayingContract()) { mIntent ->

                    val isSuccess = mIntent.getBooleanExtra("PayWebViewResult", false)
                    val isBack =
                        mIntent.getBooleanExtra(
                            "PAY_WEB_VIEW_BACK",
                            false
                        )
                    // A back exit takes precedence over PayWebViewResult. It is reported through
                    // onVanish instead of onResult.
                    if (isBack) {
                        mPlayResultListener?.onVanish()
                        return@register
                    }
                    val msg = mContext.getString(if (isSuccess) R.string.tingle_str_pay_success_hint else R.string.tingle_str_pay_fail_hint)
                    mPlayResultListener?.onResult(isSuccess, msg)
                }
        }
    }
}
