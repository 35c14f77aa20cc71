/*
 * Runs a phone-number sign-in panel: the user picks a country code, types a mobile number,
 * requests an SMS code, then submits the number and code to log in. initView binds the views and
 * routes taps to onClick, which either asks /sms for a code or, after checkMobile, onPolicyAgree
 * and checkAuthCode, posts to /mobile. A successful code request starts a countdown on the shared
 * TimerDelegate that keeps the code button unclickable until onTheEnd. mCurrentCountryCode is read
 * by validation and both requests and is replaced by the country picker. A successful login saves
 * the user, reports it to the host and analytics, and finishes the hosting Activity.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel; import com.auth.app16.cores.api_helper.failure; import com.auth.app16.cores.api_helper.success; import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.timer.EndTimerListener
import com.auth.app16.cores.utils.timer.ITimerListener
import com.auth.app16.cores.utils.timer.TimerDelegate
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.enums.PopupPosition
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.view_holder.KKV2WebViewViewPanel
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.country_code.CountryCodePanelPop
import com.oblarix.sdk.utils.country_code.CountryCodingV2
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil

import java.util.Locale

import kotlin.Pair

import org.json.JSONObject

class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    private var mobileTv: EditTextWithDelete? = null
    private var mInputMobileFrame: View? = null
    private var getAuthCode: Button? = null
    private var verifyNext: TextView? = null
    private var tvCountryCode: TextView? = null
    private var mAuthCode: EditTextWithDelete? = null

    /**
     * Starts from KKUtil's current region and is replaced only by the picker callback; its onCode
     * is shown and sent to /sms, while its code drives checkMobile and is sent to /mobile.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    /**
     * One timer instance serves every code request; startTimer re-sets its listeners and duration
     * each time.
     */
    private var mTimer: TimerDelegate = TimerDelegate.newInstance()
    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.onCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)

        // Both watchers compute the same flag, so editing either field refreshes it: the next
        // button is selected only when both fields are non-empty, e.g. a typed number with an
        // empty code gives false. Selection is visual only, and onClick validates again.
        mAuthCode?.setOnAfterTextChanged {
            val phone = mobileTv?.textString
            val verify = mAuthCode?.textString
            val b = phone?.isNotEmpty() ?: false && verify?.isNotEmpty() ?: false
            verifyNext?.isSelected = b
        }

        mobileTv?.setOnAfterTextChanged {
            val phone = mobileTv?.textString
            val verify = mAuthCode?.textString
            val b = phone?.isNotEmpty() ?: false && verify?.isNotEmpty() ?: false
            verifyNext?.isSelected = b
        }

        // All four views share this listener, and onClick dispatches on the view id.
        intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code
        ).forEach { v ->
            mContentView?.findViewById<View>(v)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_mobile_v2_login_view_holder
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mCountryCode -> showCountryCode(v)
            // DebouncingUtils.isValid rejects repeat taps on the same view within its debounce
            // window, so PresentPackActivity is not opened twice by a double tap.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) {
                showContactSever()
            }
            R.id.btn_mobile_reg_code ->if (checkMobile()) onVerify()
            // The phone is checked before the policy callback, so the callback is not consulted
            // for a bad number; if onPolicyAgree is unset the safe call yields null, which is not
            // true, so login does not proceed.
            R.id.txt_mobile_verify_next ->if (checkMobile() && onPolicyAgree?.invoke() == true) onLogIn()

        }
    }

    private fun showContactSever() {
        PresentPackActivity.entry(mContext)
    }

    private fun checkMobile(): Boolean {
        var phone = mobileTv?.textString ?: ""
        // For China the number must pass RegexUtils.isMobileExact; for any other region only
        // emptiness is rejected, so any non-empty text is accepted.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {

            val exact = RegexUtils.isMobileExact(phone)
            if (!exact) ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_illegal_phone_number_hint))
            exact
        } else {
            if (phone.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_illegal_phone_number_hint_1))
                return false
            }
            true
        }

    }

    private fun checkAuthCode(): Boolean {
        var auth = mAuthCode?.textString ?: ""

        // An empty code shows a toast and stops onLogIn before any request is sent.
        if (TextUtils.isEmpty(auth)) {
            ToastView.toastInfo(
                mContext,
                AppHolder16.getContext().getString(R.string.tingle_str_enter_verification_code_alert)
            )
            return false
        }
        return true
    }

    private fun onLogIn() {
        if (!checkAuthCode()) return
        onRegister()
    }

    private fun onRegister() {
        val auth = mAuthCode?.textString ?: ""
        val phone = mobileTv?.textString ?: ""
        // Sends the number, the code, the region code and the channel, with an empty string when
        // ChannelUtil returns null; the reply is parsed into AuthUser. Failure shows the server's
        // message, and cancel shows a network-interruption toast.
        HttpHelper.newInstance()
            .url("/mobile")
            .addParam("user", phone)
            .addParam("code", auth)
            .addParam("sms_area", "${mCurrentCountryCode.code}")
            .addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { res ->
                res.success { onLogInUser(it) }
                res.failure {

                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        AppHolder16.getContext()
                            .getString(R.string.tingle_str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }


    /**
     * The user is persisted first, then the host receives it as JSON, then analytics gets the
     * register flag, login type and a map in which Sign_status becomes "0" when user is null.
     * mContext is cast to Activity at the end, so this panel must be hosted by an Activity or the
     * cast throws.
     */
    private fun onLogInUser(user: AuthUser?) {
        AuthInfo.saveLogInUser(user)
        val proxy = AppHolder16.userEvent()
        val str = GsonUtils.toJson(user)
        proxy.onLogInCallBack(str)
        val instance = AnalyticsEventUtil.getInstance()
        instance.firstIntoEvent(
            user?.isRegister() == true, user?.mLogInType ?: "",
            mapOf(
                Pair("account", user?.user ?: ""),
                Pair("userid", user?.userid ?: ""),
                Pair("Sign_status", "${user?.isReg ?: 0}"),
            )
        )
        (mContext as Activity).finish()
    }

    private fun onWeb(title: String, url: String) {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(url)
            .setTitleTxt(title)
            .addToParent(mContentView)
    }

    private fun onVerify() {
        val phone = mobileTv?.textString ?: ""

        // Requests a login-type SMS code; the raw body goes to onVerifyPars, and any exception
        // from parsing it is caught and shown as a connection toast instead of crashing.
        HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", phone)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .postString(mContext) { res ->
                res.successRaw { body ->
                    try {
                        onVerifyPars(body)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            AppHolder16.getContext()
                                .getString(R.string.tingle_str_network_connection_exception)
                        )
                    }

                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                res.cancel {
                    ToastView.toastInfo(mContext,
                        mContext.getString(R.string.tingle_str_network_connection_exception))
                }
            }

    }

    /**
     * The code button is made unclickable before the body is parsed, so it stays unclickable until
     * onTheEnd. For a body {"time":60} the wait is 60; without a "time" key it falls back to the
     * tingle_base_waiting_time integer resource.
     */
    private fun onVerifyPars(body: String) {
        getAuthCode?.isClickable = false
        val js = JSONObject(body)
        val waitingTime = js.optInt("time",
            AppHolder16.getContext().resources.getInteger(R.integer.tingle_base_waiting_time))
        startTimer(waitingTime.toLong())
    }

    /**
     * Both listener slots point at this panel, so ticks arrive in onTimer and completion in
     * onTheEnd; setIsCountDown(true) makes the counter run down from the duration.
     */
    private fun startTimer(time: Long) {
        mTimer.timerListener = this
        mTimer.endTimerListener = this
        mTimer.duration = time
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    /**
     * Each tick writes the remaining counter into the button label through a format string.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text = AppHolder16.getContext()
            .getString(R.string.tingle_str_reget_verification_code_count_down, "$counter")
    }

    /**
     * Restores the button so another code can be requested and replaces the countdown label.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.tingle_str_reget)
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    private fun showCountryCode(v: View?) {
        val pop = CountryCodePanelPop(mContext)

        // The popup takes the input frame's width and twice its height as anchor height; both fall
        // back to 0 if the frame is missing.
        pop.setW(mInputMobileFrame?.width ?: 0)
        pop.setMCurrentCountryCode(mCurrentCountryCode)
        pop.setAnchorHeight((mInputMobileFrame?.height ?: 0) * 2)
        // Updates both the label and the state that later validation and requests read.
        pop.setCallback {
            //国家码
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }

    /**
     * The timer is stopped on removal so later ticks do not keep updating the removed panel's
     * button.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Stops any countdown, re-enables the code button and empties both fields; the emptied fields
     * fire the text watchers, which deselect the next button.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Supplied by the host to report policy consent; login proceeds only when it returns true.
     */
    var onPolicyAgree: (( ) -> Boolean)? = null


}
