/*
 * Builds a centered login panel where a user types an account name and password. initView binds
 * the fields, may prefill the account, and wires the text watchers and click listeners. A login
 * tap posts both values to "/login". On success it saves the user, notifies the host callback,
 * logs an analytics event and finishes the hosting Activity. Register and forgot-password taps go
 * to lambdas set by the owner, and onPolicyAgree can block a request.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil

 class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {
    /**
     * Lambdas set by the owner; while one is null, its tap does nothing.
     */
    var registerAction: (() -> Unit)? = null
    var forgetAction: (() -> Unit)? = null
    /**
     * Only an explicit false return blocks login; a null callback lets the request go ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Only gravity and width are overridden; height and the rest come from the base params.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.tingle_account_v2_login_view_holder
    }

    /**
     * Nullable because they are bound in initView; each stays null if its id is absent from the
     * layout.
     */
    private var loginAccount: EditTextWithDelete? = null
    private var loginPass: EditTextWithDelete? = null
    private var btnLogin: TextView? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        // Prefill the account field with the most recent saved account
        val authProxy = mContext
        // Prefill runs only when the host context is an AuthEventProxy in auth-login mode.
        if (authProxy is AuthEventProxy && authProxy.isAuthLogin()) {
            // Only the first saved entry is used, and a null user name is written as an empty
            // string.
            val accountList = AuthInfo.getAccountList()
            if (accountList.isNotEmpty()) {
                loginAccount?.setText(accountList[0].user ?: "")
            }
        }

        // Each edit recomputes check(), so the button is selected only while both fields hold
        // text. For example, account "bob" with an empty password leaves it unselected.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // All four views share onClick; an id missing from the layout is skipped by the safe call.
        intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Debounced so that quick repeat taps do not open the contact screen twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.ll_forget -> forgetAction?.invoke()
            R.id.ll_register -> registerAction?.invoke()
            R.id.btn_login -> {
                // A tap with either field empty is ignored without feedback.
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    private fun showContactSever() {
        PresentPackActivity.entry(mContext)
    }

    /**
     * Both texts must be non-null and non-empty; account "bob" with password "" gives false.
     */
    private fun check(): Boolean = !loginPass?.textString.isNullOrEmpty() && !loginAccount?.textString.isNullOrEmpty()

    private fun onLogin() {
        // A null callback yields null, which is not equal to false, so only a callback returning
        // false stops here.
        if (onPolicyAgree?.invoke() == false) return
        // A missing field is sent as an empty string rather than omitted.
        HttpHelper.newInstance().url("/login").addParam("user", loginAccount?.textString ?: "")
            .addParam("pass", loginPass?.textString ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { res ->
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                // A cancelled request shows a fixed network-interruption message instead of a
                // server message.
                res.cancel {
                    ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.tingle_str_network_intgerruption_and_check__hint))
                }
            }
    }

    /**
     * The user is saved before the host callback and analytics run. The Activity cast throws if
     * mContext is not an Activity.
     */
    private fun onLogInUser(authUser: AuthUser?) {
        AuthInfo.saveLogInUser(authUser)
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        // Null fields fall back to isRegister false, login type "" and Sign_status "0".
        AnalyticsEventUtil.getInstance().firstIntoEvent(
            authUser?.isRegister() ?: false, authUser?.mLogInType ?: "",
            mapOf(
                "account" to (authUser?.user ?: ""), "userid" to (authUser?.userid
                    ?: ""), "Sign_status" to (authUser?.isReg ?: 0).toString()
            )
        )
        (mContext as Activity).finish()
    }

    /**
     * The panel is only made visible, with no animation from the previous panel.
     */
    override fun enterInAnim(mPreView: ViewPanelView) {
        mContentView?.visibility = View.VISIBLE
    }

}
