/*
 * Shows a full-screen guest login panel with an agreement checkbox, terms and privacy links, a
 * policy sub-panel and a switch to account login. Guest login requires the box to be ticked, then
 * posts the app channel to "/tourist". On success it saves the user, shows a toast, logs
 * analytics, notifies the host and finishes the Activity. The panel animates in from the previous
 * panel, and on removal it hands the base removal to AuthAnim.exitAnim as a callback.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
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
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil

 class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {
    /**
     * Called just before this panel removes itself when the account-login button is tapped.
     */
    var onAccountLogin: (() -> Unit)? = null

    private var mCheckBox: CheckBox? = null
    /**
     * Read once in initView to seed the checkbox; later ticks are not written back, so set it
     * before initView runs.
     */
    var isCheckBoxChecked = false
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_fast_login_dialog
    }

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        mCheckBox?.isChecked = isCheckBoxChecked
        // Six views route to onClick; any id absent from the layout is skipped.
        intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.play_page_back
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.play_page_back -> {
                // Back only removes the panel, which goes through onRemove and its exit animation.
                removeFromParent()
            }
            R.id.btn_dialog_s -> {
                // The agreement checkbox must be ticked before a guest login
                if (mCheckBox?.isChecked == false) {
                    // Runs only when the box exists and is unticked. A null checkbox compares as
                    // not false, so guest login proceeds.
                    Toast.makeText(
                        AppHolder16.getContext(),
                        AppHolder16.getContext().resources.getString(R.string.tingle_tip),
                        Toast.LENGTH_LONG
                    ).show()
                    // Returning here means no request is sent until the agreement is ticked.
                    return
                }
                touristLogin()
            }
            R.id.btn_tip -> {
                // Debounced so that repeat taps do not stack several policy panels.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.btn_mobile_reg_clause -> {
                // Terms open the page from serviceUrl, and the privacy link opens the one from
                // registerProtocol, each titled with a local string.
                WebViewActivity.entry(
                    mContext,
                    AppHolder16.getContext().getString(R.string.tingle_str_service_terms),
                    url = TinsApi.serviceUrl()
                )
            }
            R.id.btn_mobile_reg_policy -> {
                WebViewActivity.entry(
                    mContext,
                    AppHolder16.getContext().getString(R.string.tingle_str_privacy_policy),
                    url = TinsApi.registerProtocol()
                )
            }
            R.id.btn_dialog -> {
                // The callback runs before removal, so the owner can show the account panel while
                // this one is still attached.
                onAccountLogin?.invoke()
                removeFromParent()
            }
        }
    }

    private fun onPolicy() {
        // The policy panel is created on the same parent and added relative to this panel's
        // content view.
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(this.mContentView)
    }


    private fun touristLogin() {
        HttpHelper.newInstance().url("/tourist")
            .addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { res ->
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                }

                // A cancelled request shows a network-exception message, and failures show the
                // server's message.
                res.cancel {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.tingle_str_network_connection_exception))
                }
            }
    }

    /**
     * The order here differs from the account panel: toast, then analytics, then the host
     * callback, then finish. The Activity cast throws if mContext is not an Activity.
     */
    private fun onLogInUser(authUser: AuthUser?) {
        AuthInfo.saveLogInUser(authUser)
        ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_login_success_hint))
        AnalyticsEventUtil.getInstance().firstIntoEvent(
            authUser?.isRegister() ?: false, authUser?.mLogInType ?: "",
            mapOf(
                "account" to (authUser?.user ?: ""), "userid" to (authUser?.userid
                    ?: ""), "Sign_status" to (authUser?.isReg ?: 0).toString()
            )
        )
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        (mContext as Activity).finish()
    }


    override fun enterInAnim(mPreView: ViewPanelView) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty; the exit animation is started from onRemove instead.
     */
    override fun exitAnim() {

    }

    override fun onRemove() {
        // Base removal is deferred into the callback given to AuthAnim.exitAnim, so the view is
        // detached only when that callback fires.
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
