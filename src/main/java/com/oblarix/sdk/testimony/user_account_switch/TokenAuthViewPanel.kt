/*
 * Shows saved accounts and signs one of them in again with its stored token. initView loads the
 * accounts into mLs, sorting them when there is more than one and then reversing them, and shows
 * the first one's name. The drop-down popup changes selectedItemPosition or deletes entries from
 * mLs. The login button goes through showProtocol, which may first show an agreement dialog, then
 * posts the selected uid and token to /token; on success it saves the user, reports it and
 * finishes the Activity. mLs is written to AuthInfo.accounts on success and whenever the panel is
 * removed, so deletions made in the popup carry over.
 */
package com.oblarix.sdk.testimony.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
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
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.XPopupCallback
import com.oblarix.sdk.R
import com.oblarix.sdk.testimony.AuthAlertDialog
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.testimony.view_panel.AuthViewPanel
import com.oblarix.sdk.testimony.view_panel.KKWebViewViewUserDealPanel
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import java.util.Collections

/**
 * mContext must be an Activity, because several paths cast it to Activity and finish it.
 */
class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * Accounts in display order; selectedItemPosition and the positions passed to the popup
     * callbacks all index into this list.
     */
    val mLs: MutableList<AuthUser> = mutableListOf()
    private var selectedItemPosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_token_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // These five views share this class as their click listener, and onClick tells them apart
        // by id.
        intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.tv_username, R.id.cs_page_back, R.id.btn_tip).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        mLs += onAccountList()
        // With no saved accounts the label keeps its layout text and the selection stays 0, so the
        // range check in the login branch returns without doing anything.
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                // Back, tip and other-login taps must pass DebouncingUtils.isValid; taps on login
                // and on the name label are not debounced.
                if (DebouncingUtils.isValid(v)) {
                    onVanish()
                }
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.btn_login -> {
                showProtocol {
                    // Checked again at callback time, because deletions in the popup can shrink
                    // mLs; an empty list puts every index out of range.
                    if (selectedItemPosition < 0 || selectedItemPosition >= mLs.size)
                        return@showProtocol
                    val item = mLs[selectedItemPosition]
                    val token = item.token
                    val uid = item.userid ?: ""
                    // If the chosen account is already the one signed in, the Activity closes and
                    // no request is sent. A null userid is compared as an empty string.
                    if (AuthInfo.userid != uid) {
                        onLogIn(token, uid)
                    } else {
                        (mContext as Activity).finish()
                    }
                }
            }

            R.id.rl_other_login -> {
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }

            R.id.tv_username -> {
                onShowPop()
            }
        }
    }

    private fun onPolicy() {
        val policyUrl = TinsApi.policyUrl()
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(policyUrl)
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onVanish() {
        (mContext as Activity).finish()
    }

    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val popView = LayoutInflater.from(mContext).inflate(R.layout.tingle_july_history_account_view_pop, null)
        val viewPanelRootView = popView.findViewById<View>(R.id.mContentP) as ViewPanelRootView
        val holder = HistoryAccountPanel(viewPanelRootView, this, mContext)
        // The popup takes the account row's width (0 when that view is missing) and a height of
        // 160dp.
        holder.mViewWidth = mUserList?.width ?: 0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        viewPanelRootView.addViewHolder(this, holder)

        val window = PopupWindow(popView, holder.mViewWidth, holder.mViewHeight)
        // A null position keeps the current selection; in both cases the label is refreshed and
        // the popup is closed.
        holder.onAction = {
            selectedItemPosition = it ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            window.dismiss()
        }
        holder.onItemDeleteAction = {
            if (it != null) {
                // The removal comes first; the selection then follows its account (the first one
                // left when it was the deleted one) and the label is read from the list as it is now.
                mLs.remove(mLs[it])
                // Example: with three accounts and index 1 selected, deleting index 0 moves the
                // selection to 0, which is still the same account. Deleting index 1 resets the
                // selection to 0, and deleting index 2 leaves it unchanged.
                if (it == selectedItemPosition) {
                    selectedItemPosition = 0
                } else if (it < selectedItemPosition) {
                    selectedItemPosition--
                }
                // Deleting the last account closes the popup and opens the full login panel.
                if (mLs.isEmpty()) {
                    window.dismiss()
                    intoLogin()
                } else {
                    username?.text = mLs[selectedItemPosition].user
                }
            }
        }

        // Resets the drop icon's state however the window closes, including through an outside
        // touch.
        window.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The platform's window style that fades in on show and out on dismiss.
        window.animationStyle = android.R.style.Animation_Toast
        window.showAsDropDown(mUserList, 0, 10)
    }

    private fun showProtocol(mCallBack: (() -> Unit)?) {
        if (AppHolder16.getConfigurator().gameApiUrl?.protocol?.isNotEmpty() == true && AppHolder16.getConfigurator().isFirstLaunched) {
            val autoDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : XPopupCallback {
                    // The login callback runs on any dismissal of the dialog, so closing the
                    // dialog still continues the login.
                    override fun onDismiss(popupView: BasePopupView?) {
                        mCallBack?.invoke()
                    }

                    override fun onShow(popupView: BasePopupView?) {
                    }
                })
                .shadowBgColor(Color.TRANSPARENT) //设置阴影颜色
                .asCustom(autoDialog)
                .show()
        } else {
            // Without a protocol URL, or after the first launch, the callback runs straight away.
            mCallBack?.invoke()
        }
    }

    private fun onLogIn(token: String?, uid: String) {
        // A null check box passes this test, because only an explicit false stops the login and
        // shows the hint.
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
            return
        }
        HttpHelper.newInstance()
            .url("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                resultCall.failure {
                    ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                    // Besides the server message, a 400 response also opens the full login panel.
                    if (it.code == 400) {
                        intoLogin()
                    }
                }
                resultCall.cancel {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.tingle_str_network_connection_exception))
                }
            }
    }

    private fun onLogInUser(it: AuthUser?) {
        AuthInfo.saveLogInUser(it)
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(it))
        AuthInfo.accounts = mLs
        // A null user is reported as not registered, with an empty login type and account fields
        // and a Sign_status of "0".
        AnalyticsEventUtil.getInstance().firstIntoEvent(
            it != null && it.isRegister,
            it?.mLogInType ?: "",
            mapOf(
                "account" to (it?.user ?: ""),
                "userid" to (it?.userid ?: ""),
                "Sign_status" to (it?.isReg ?: 0).toString()
            )
        )
        //关闭activity
        (mContext as Activity).finish()
    }

    private fun onAccountList(): List<AuthUser> {
        val accountList = AuthInfo.getAccountList()
        if (accountList.size > 1) {
            Collections.sort(accountList, AccountSortComparator())
        }
        // reversed() is applied even when sorting was skipped, so the display order is always the
        // reverse of the list it is given.
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))

        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * Opens the full login panel and passes it this panel's content view.
     */
    private fun intoLogin() {
        val panelUser = AuthViewPanel(mContext, mParentView)
        panelUser.addToParent(mContentView)
    }

    /**
     * Both removal paths store the current mLs in AuthInfo.accounts, so popup deletions are kept
     * even when no login happens.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        AuthInfo.accounts = mLs
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.accounts = mLs
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    override fun exitAnim() {
    }

    /**
     * Removal waits for the exit animation, because super.onRemove runs only in its completion
     * callback; the animation starts here and not in exitAnim.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
