/*
 * Shows a sign-up form panel inside a parent view group and checks the agreement checkbox,
 * account, password and confirmation fields before posting them to a register endpoint. A
 * successful response is saved as the logged-in user, reported to analytics and passed to the
 * user-event proxy as JSON, and then every panel is removed from the parent. onDealInit sets the
 * checkbox state before initView reads it. onDealChange reports the state back when the panel is
 * removed, so callers can keep one agreement state across panels. Policy and service links open
 * web panels over this one.
 */
package com.oblarix.sdk.testimony.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil

class SignUpViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * Receives the agreement state when the panel is removed; when null, nothing is notified.
     */
    private var onDealChange: ((Boolean) -> Unit)? = null
    /**
     * Initial checkbox state, also reported on removal if the checkbox view was never found.
     */
    private var isCheckBoxChecked: Boolean = false

    /**
     * Takes effect only if called before initView applies the value to the checkbox, and returns
     * this so it can be chained after construction.
     */
    fun onDealInit(
        isCheckBoxChecked: Boolean,
        onDealChange: ((isChecked: Boolean) -> Unit)?
    ): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

    /**
     * Fills the parent in both directions, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int = R.layout.tingle_register_account_v2_view_holder

    private var mAccountTv: EditTextWithDelete? = null

    private var mPassTv: EditTextWithDelete? = null

    private var mConfirmPassTv: EditTextWithDelete? = null

    private var mCheckbox: CheckBox? = null

    /**
     * Every lookup goes through mContentView, so a missing id leaves its field null; onRegister
     * then reads that field as an empty string. Clicks are wired only for the five listed ids, and
     * each goes to onClick.
     */
    override fun initView() {
        this.mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        this.mPassTv = mContentView?.findViewById(R.id.ext_pass)
        this.mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        this.mCheckbox = mContentView?.findViewById(R.id.checkbox)
        this.mCheckbox?.isChecked = isCheckBoxChecked
        intArrayOf(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * The three link buttons pass through DebouncingUtils.isValid, which ignores repeat taps on
     * the same view within its interval; btn_tip and tv_policy both open the policy page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
        }
    }

    /**
     * Checks run in order: agreement, then empty fields, then confirmation, and the first failure
     * shows a toast and returns before any request. For example, user "a", pass "x", verify "y"
     * with the box ticked fails only the last check.
     */
    private fun onRegister() {
        val user = mAccountTv?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val verify = mConfirmPassTv?.getTextString() ?: ""

        val checkbox = mCheckbox
        // If the checkbox view is null, the agreement check is skipped instead of blocking.
        if (checkbox != null && !checkbox.isChecked) {
            Toast.makeText(mContext, mContext.getString(R.string.tingle_tip), Toast.LENGTH_LONG)
                .show()
            return
        }
        // The confirmation is not tested here; an empty one fails the comparison below, because
        // pass is already known to be non-empty.
        if (user.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                AppHolder16.getContext()
                    .getString(R.string.tingle_str_name_or_password_not_null_hint)
            )
            return
        }
        if (verify != pass) {
            //两次密码不一致
            ToastView.toastInfo(
                mContext,
                AppHolder16.getContext().getString(R.string.tingle_str_password_unequal_hint)
            )
            return
        }
        // A null channel is sent as an empty inv value.
        val inv = ChannelUtil.getChannel(mContext) ?: ""
        // The response is parsed as AuthUser; success, failure and cancel each have a handler, and
        // only success goes on to onLogInUser.
        HttpHelper.newInstance().url("/register")
            .addParam("user", user)
            .addParam("pass", pass)
            .addParam("verify", verify)
            .addParam("inv", inv)
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                resultCall.failure {
                    ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                }
                // A cancelled request is shown to the user as a network connection error.
                resultCall.cancel {
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext()
                            .getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Opens the policy URL in a web panel titled with the app name and passes this panel's content
     * view to addToParent.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.serviceUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }


    /**
     * A null recast is still saved and serialized; the analytics flag is then false, and the
     * string fields and sign status fall back to "" and 0.
     */
    private fun onLogInUser(recast: AuthUser?) {
        AuthInfo.saveLogInUser(recast)
        ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.tingle_str_register_success))
        AnalyticsEventUtil.getInstance()
            .firstIntoEvent(
                recast != null && recast.isRegister(),
                recast?.mLogInType ?: "",
                mapOf(
                    Pair("account", recast?.user ?: ""),
                    Pair("userid", recast?.userid ?: ""),
                    Pair("Sign_status", (recast?.isReg() ?: 0).toString())
                )
            )

        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(recast))
        // Removes all panels, not just this one, which ends the sign-up flow after a successful
        // register.
        removeAllFromParent()
    }

    override fun exitAnim() {

    }

    /**
     * The back button reaches this; the callback runs after the base removal, with the live
     * checkbox state or the seeded value if the checkbox view is absent.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }

    /**
     * Entry animation is handed to AuthAnim along with the previous panel's view.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * super.onRemove runs only inside the exit-animation callback, so base removal waits until the
     * animation ends.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

}
