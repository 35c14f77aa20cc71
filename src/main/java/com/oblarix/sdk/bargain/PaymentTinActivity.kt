/*
 * Opened through entry with a serialized PlayingParam. It shows the amount, asks BargainHelperImpl
 * for the channels and adds one button per channel; a tap stores that channel's payType and starts
 * the payment. onResult shows a toast, tells the game's PaymentListener and closes the screen.
 */
package com.oblarix.sdk.bargain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.bargain.proxy.PaymentProxy
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import com.oblarix.sdk.utils.trade.BargainHelperImpl

/** The payment screen: lists the pay channels of the order, pays through the one picked, reports the result. */
class PaymentTinActivity : TinBaseActivity(), OnBargainResultListener {
    private val mHelper = BargainHelperImpl.getInstance()
    /**
     * Set from the intent in onCreate before any use; a channel tap replaces it with a copy that
     * carries the chosen payType.
     */
    private lateinit var mParam: PlayingParam
    private var mLoading: View? = null

    companion object {
        private const val PARAM = "param"

        @JvmStatic
        fun entry(activity: Activity, param: PlayingParam) =
            activity.startActivity(Intent(activity, PaymentTinActivity::class.java).putExtra(PARAM, param))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_pay_activity)
        // The activity must be started with the param extra, as entry does; without it the cast to
        // a non-null PlayingParam throws.
        mParam = intent.getSerializableExtra(PARAM) as PlayingParam
        mLoading = findViewById(R.id.pay_loading)
        findViewById<TextView>(R.id.pay_money).text = mParam.money
        val channels = findViewById<LinearLayout>(R.id.pay_channels)
        // The helper is set up and given this listener before any request, since its outcomes come
        // back through onResult and onShowDialog.
        mHelper.init(this)
        mHelper.setPlayResultListener(this)
        // The trailing lambda handles a failed channel fetch: an empty message becomes the network
        // error string, and the screen closes as a failed payment.
        mHelper.getPayListChannel(mParam, { list ->
            onShowDialog(false)
            list.list?.forEach { bean ->
                channels.addView(Button(this).apply {
                    text = bean.name
                    setOnClickListener {
                        onShowDialog(true)
                        // A missing payType becomes an empty string, and copy keeps every other
                        // order field.
                        mParam = mParam.copy(payType = bean.payType ?: "")
                        mHelper.toPay(this@PaymentTinActivity, mParam)
                    }
                })
            }
        }) { _, msg -> onResult(false, msg.ifEmpty { getString(R.string.tingle_str_network_connection_exception) }) }
    }

    override fun onResult(isSuccess: Boolean, msg: String) {
        ToastView.toastInfo(this, msg)
        val listener = PaymentProxy.mPaymentListener
        if (isSuccess) {
            listener?.success()
            // The order is reported to analytics only on success, with the payType of the channel
            // tapped last.
            AnalyticsEventUtil.getInstance().order(mParam.order, mParam.payId, mParam.money, mParam.payType, null)
        } else {
            listener?.error()
        }
        finish()
    }

    override fun onShowDialog(isShow: Boolean) {
        mLoading?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /** Back from the pay page: the channels are offered again. */
    override fun onVanish() = onShowDialog(false)

    override fun onDestroy() {
        super.onDestroy()
        mHelper.onDestroy()
    }
}
