/*
 * Forwards SDK events both to Firebase Analytics and to SolarLibInit through one cached instance.
 * firstIntoEvent picks one of four register or login paths from the configurator's gameBackground
 * flags, and the register paths can also log a login. Named game events pass through onLogEvent,
 * which sends the bundle to Firebase and a string copy to SolarLibInit.customEvent. The order and
 * pay-dialog events parse the money string and stop once it parses to 0.0.
 */
package com.oblarix.sdk.utils.data_pool

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.TimeUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance.
 */
class AnalyticsEventUtil private constructor() {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null




    init {
        if (mFirebaseAnalytics == null) {
            // The Firebase instance is fetched from AppHolder16.getContext() on construction, so
            // that context must be ready before the first getInstance call.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppHolder16.getContext())
        }
    }

    companion object {
        private const val ACCOUNT = "account"
        const val SIGN_STATUS = "Sign_status"
        const val SIGN_ACCOUNT = "account"
        const val SIGN_USERID = "userid"
        /**
         * The currency used by order and clickPayDialog when onUnit is null.
         */
        private const val unit = "$"
            private var sInstance: AnalyticsEventUtil? = null
        private const val TAG = "AnalyticsEventUtil"


            @JvmStatic
            fun getInstance(): AnalyticsEventUtil {
                // The first call builds the instance and stores it in sInstance. Later calls
                // return that same object.
                return sInstance ?: AnalyticsEventUtil().also { sInstance = it }
            }

    }

    // 第一次进入游戏
    fun firstIntoEvent(isRegister: Boolean,mType: String, map: Map<String, String>) {
        // An empty type falls back to "account", which is then passed to every branch below.
        val mLogInType = if (mType.isEmpty()) ACCOUNT else mType
        if (isRegister) {
            val gameBackground = AppHolder16.getConfigurator().gameBackground
            // The plain register path runs only when gameBackground exists and isEngineReg is
            // false. A null gameBackground always takes the first-register path, and the login
            // branch below follows the same rule.
            if (gameBackground != null && !gameBackground.isEngineReg()) {
                mRegister(map, mLogInType)
            } else {
                mFirstRegister(mLogInType,map)
            }
        } else {
            val gameBackground = AppHolder16.getConfigurator().gameBackground
            if (gameBackground != null && !gameBackground.isEngineLogin()) {
                mLogin(map, mLogInType)
            } else {
                mFirstLogin(map, mLogInType)
            }
        }
    }

    private fun mRegister(map: Map<String, String>, mLogInType: String) {
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SIGN_UP, mapToBundle(map))
        SolarLibInit.getInstance().onRegister(mLogInType, "success", map)
        val gameBackground = AppHolder16.getConfigurator().gameBackground
        // When isEngineRegLogin holds, a register also logs a LOGIN event with the same map and
        // type.
        if (gameBackground != null && gameBackground.isEngineRegLogin()) {
            mLogin(map, mLogInType)
        }
    }

    private fun mFirstRegister(mLogInType: String, map: Map<String, String>) {
        val udId = SolarLibInit.getInstance().deviceId()
        SolarLibInit.getInstance().onFirstRegister(udId, mLogInType, map)
        // The device property is set on Firebase before the SIGN_UP event is logged.
        mFirebaseAnalytics?.setUserProperty("device", SolarLibInit.getInstance().deviceId())
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SIGN_UP, mapToBundle(map))
        val gameBackground = AppHolder16.getConfigurator().gameBackground
        if (gameBackground != null && gameBackground.isEngineRegLogin()) {
            mLogin(map, mLogInType)
        }
    }

    private fun mLogin(map: Map<String, String>, mLogInType: String) {
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LOGIN, mapToBundle(map))
        SolarLibInit.getInstance().onLogin(mLogInType, "success", map)
    }

    private fun mFirstLogin(map: Map<String, String>, mLogInType: String) {
        // The value is the current date in yyyy-MM-dd form, then "=", then the device id. Firebase
        // gets it as the dateStr user property, and onFirstLogin gets it as its first argument.
        val currentDate = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        val eventValue = StringBuilder().apply {
            append(currentDate)
            append("=")
            append(SolarLibInit.getInstance().deviceId())
        }
        mFirebaseAnalytics?.setUserProperty("dateStr", eventValue.toString())
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LOGIN, mapToBundle(map))
        SolarLibInit.getInstance().onFirstLogin(eventValue.toString(), mLogInType, map)
    }



    // 创建角色
    fun createRoleEvent() {
        val eventName = AppHolder16.getContext().getString(R.string.shipper_create_role)
        onLogEvent(eventName)
    }

    // 角色等级
    fun roleEvent(level: Int) {
        val eventName = AppHolder16.getContext().getString(R.string.shipper_role_level)
        // Only exact milestone levels are logged, so 50 sends an event and 51 sends nothing. This
        // list has 130, which the level-package list below lacks.
        listOf(30, 50, 70, 90, 120, 130, 150, 170, 200, 220, 250, 270, 300).find { it == level }?.let {
            onLogEvent(eventName, bundleOf("level" to it))
        }
    }

    // 领取等级礼包
    fun receiveLevelPackageEvent(level: Int) {
        val eventName = AppHolder16.getContext().getString(R.string.shipper_level_package)
        listOf(30, 50, 70, 90, 120, 150, 170, 200, 220, 250, 270, 300).find { it == level }?.let {
            onLogEvent(eventName, bundleOf("level" to it))
        }
    }

    // 领取平台礼包
    fun platformPackageEvent(id: String?) {
        val eventName =
            AppHolder16.getContext().getString(R.string.shipper_platform_package)
        // The id is sent under the key "level", and a null id becomes an empty string.
        onLogEvent(eventName, bundleOf("level" to (id ?: "")))
    }


    // 订单事件
    fun order(orderId: String, pid: String?, money: String?, payType: String?, onUnit: String?) {
        val eventName = AppHolder16.getContext().getString(R.string.shipper_recharge)
        Log.d("AnalyticsEventUtil", "order:  money $money")
        val currency = onUnit ?: unit
        val googleTransactionId: String = pid ?: ""
        // For example, "9.99" gives 9.99. A null or unparseable string gives 0.0, and the method
        // then returns before logging anything.
        val value = money?.let { moneyValue(it) } ?: 0.0
        if (value==0.0) return
        Log.d("AnalyticsEventUtil", "order:  moneyValue $value")
        Log.d("AnalyticsEventUtil", "order:  eventName $eventName")
        onLogEvent(eventName, bundleOf("success" to true, "value" to value))
        val user = AppHolder16.userEvent().loginUserInfo()
        val userid =  user?.userid ?: ""
        Log.d("AnalyticsEventUtil", "order:  PURCHASE  ")
        // Firebase gets a second, standard PURCHASE event as well. It carries the user id under
        // "content" and uses pid as the transaction id, or an empty string if pid is null.
        onLogEventFirebase(FirebaseAnalytics.Event.PURCHASE, bundleOf(
            FirebaseAnalytics.Param.VALUE to value, FirebaseAnalytics.Param.CONTENT_TYPE to payType,
            FirebaseAnalytics.Param.TRANSACTION_ID to googleTransactionId,
            FirebaseAnalytics.Param.CURRENCY to currency,
            "content" to userid))
        // pid is passed in both of the last two argument positions.
        SolarLibInit.getInstance().purchaseSuccess(orderId, value, currency, payType, pid, pid)
    }

    private fun  moneyValue(money: String) : Double {
        return try {
            money.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }


    // 点击浮标
    fun clickFloatEvent() {
        val eventName =
            AppHolder16.getContext().getString(R.string.shipper_click_float_ball)
        onLogEvent(eventName)
    }

    // 点击支付选择界面
    fun clickPayDialog(money: String?, onUnit: String?, orderId: String, payType: String?) {
        // Only an empty string returns here. A null or unparseable money value still logs the
        // click event, and the 0.0 check below then skips createOrder.
        if (money?.isEmpty() == true) return
        val eventName = AppHolder16.getContext().getString(R.string.shipper_click_pay_dialog)
        onLogEvent(eventName, bundleOf("success" to true, "value" to money))
        val value = money?.let { moneyValue(it) } ?: 0.0
        if (value==0.0) return
        val currency = onUnit ?: unit
        SolarLibInit.getInstance().createOrder(orderId, value, currency, payType?:"")
    }

    /**
     * Each bundle value is turned into a string with string templates, so true becomes "true" and
     * 9.99 becomes "9.99". That copy goes to SolarLibInit.
     */
    private fun onLogEvent(eventName: String, mBundle: Bundle = bundleOf("success" to true)) {
        onLogEventFirebase(eventName, mBundle)
        val map = mutableMapOf<String, String>()
        for (key in mBundle.keySet()) {
            map[key] = "${mBundle[key]}"
        }
        SolarLibInit.getInstance().customEvent(eventName, map)
    }

    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf("success" to true)) {
        mFirebaseAnalytics?.logEvent(eventName, mBundle)
    }

    /**
     * Each map entry is copied as a string extra under the same key.
     */
    private fun mapToBundle(map: Map<String, String>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            bundle.putString(key, value)
        }
        return bundle
    }
}
