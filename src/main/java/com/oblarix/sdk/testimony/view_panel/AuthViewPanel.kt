/*
 * Runs the login screen. A radio group picks the account or mobile sub-panel inside a
 * ViewSwitcher, a checkbox records policy agreement, and icons start third-party sign-in. Every
 * login click goes through onBeforeLogin, which checks agreement and may show a first-launch
 * notice before going on. Each provider returns AuthData to onSuccessData, which posts it to
 * "/loginthird" and uses mLoading both as the spinner and as a guard against overlapping requests.
 * A parsed AuthUser goes to onLogInUser, which saves it, reports analytics, notifies the host and
 * finishes the Activity, while helper panels (sign-up, password reset, web pages, fast login) are
 * stacked on mContentView.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.R
import com.oblarix.sdk.testimony.AuthAlertDialog
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.HttpImpl
import com.oblarix.sdk.utils.HttpRequestFrame
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import com.oblarix.sdk.utils.third_auth.FaceBookSdkManager
import com.oblarix.sdk.utils.third_auth.GoogleSdkManager
import com.oblarix.sdk.utils.third_auth.LineSdkManager
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager
import com.oblarix.sdk.utils.third_auth.tiktok.TiktokManager

class AuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Besides showing progress, isHttpsRequest() on this view is the only check that stops a
     * second third-party result from starting a parallel request.
     */
    private var mLoading: HttpRequestFrame? = null
    private var mLogin: RadioGroup? = null
    private var mCheckbox: CheckBox? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mLoginFl: FrameLayout? = null
    private var mSignInResult: ActivityResultLauncher<String>? = null
    override fun getLayoutId(): Int {
        return R.layout.tingle_july_login
    }

    /**
     * Every lookup goes through mContentView, so if it is null all these fields stay null and the
     * later null-safe calls do nothing.
     */
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        initListener()
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it)
            // The callback returns the agreement flag and shows the policy hint when it is false;
            // a missing checkbox counts as not agreed.
            mMobileLogin?.onPolicyAgree = {
                var agree = (mCheckbox?.isChecked == true)
                if (!agree) ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
                agree
            }
            mMobileLogin?.addToParent(this)
        }
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(mContext, it)
            mAccount?.addToParent(this)
            mAccount?.onPolicyAgree = {
                var agree = (mCheckbox?.isChecked == true)
                if (!agree) ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
                agree
            }
            // Register and forget-password actions are handled here so the new panels stack on
            // this panel's content view.
            mAccount?.registerAction = {
                onRegister()
            }
            mAccount?.forgetAction = {
                onForget()
            }
        }
        // Syncs the switcher to the checked tab before the listener is attached, so this first
        // sync does not clear the sub-panels' input.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        // The sign-up panel starts from the current agreement state, and its callback writes the
        // user's choice back to this checkbox.
        var panel =
            SignUpViewPanel(mContext, mParentView).onDealInit((mCheckbox?.isChecked ?: false)) {
                mCheckbox?.isChecked = it
            }
        panel.addToParent(mContentView)
    }

    /**
     * Any tab change also wipes the input of both sub-panels, not only the one being left.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * 记录上一次要显示的 index
     */
    private var showIndex = 0

    /**
     * 显示内容布局
     */
    private fun showLayer() {
        // Without the radio group there is no index to sync, so the switcher keeps its current
        // child.
        val rg: RadioGroup = mLogin ?: return
        // Index 0 is used when no RadioButton is checked. The index counts all children of the
        // group, so it matches the switcher's children only when the group holds nothing but the
        // buttons.
        var checkedIndex = 0
        //获得选中的radioButton是第几个
        for (i in 0 until rg.childCount) {
            val childAt = rg.getChildAt(i)
            if (childAt is RadioButton && childAt.isChecked) {
                checkedIndex = i
                break
            }
        }
        // Adjacent moves step the switcher, and larger jumps set the child directly; for example
        // showIndex 0 and checked 1 calls showNext(), and from 1 back to 0 calls showPrevious().
        if (checkedIndex - showIndex == 1) {
            mViewSwitcher?.showNext()
        } else if (checkedIndex - showIndex == -1) {
            mViewSwitcher?.showPrevious()
        } else if (checkedIndex - showIndex == 0) {
            //啥都不干
        } else {
            mViewSwitcher?.setDisplayedChild(checkedIndex)
        }
        // Remembered so the next change can be measured against it.
        showIndex = checkedIndex
    }

    /**
     * Views hidden when the background config has tourist mode off.
     */
    private fun touristViews(): ArrayList<Int> {
        return arrayListOf(R.id.tv_other_login)
    }


    /**
     * Provider icons hidden on the Google channel; the Google and TikTok icons are never in either
     * list.
     */
    private fun extra(): ArrayList<Int> {
        return arrayListOf(
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon
        )
    }


    private fun initListener() {
        // A missing background config counts as tourist mode off.
        val groundModel = AppHolder16.getConfigurator().getGameBackground()
        val isTouristOn = groundModel?.isTouristOn() == true
        val childArray: IntArray = intArrayOf(
            R.id.tv_other_login, R.id.btn_tip,
            R.id.tv_server, R.id.tv_policy,
            R.id.google_icon, R.id.facebook_icon,
            R.id.twitter_icon, R.id.line_icon, R.id.tiktok_icon
        )
        for (child_id in childArray) {
            var view = mContentView?.findViewById<View>(child_id)
            view?.setOnClickListener(this)
            // Both checks are independent, so with tourist mode off tv_other_login is hidden, and
            // on the Google channel the Facebook, Twitter and Line icons are hidden too.
            if (HttpImpl.getInstance().isGoogleChannel() && extra().contains(child_id)) {
                view?.visibility = View.GONE
            }
            if (!isTouristOn && touristViews().contains(child_id)) {
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * Centers the panel and makes it fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        var lp = super.layoutParams()
        lp.gravity = Gravity.CENTER
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        return lp
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_other_login) {
            // Passing true lets the fast-login panel open without policy agreement; every provider
            // login below requires it.
            onBeforeLogin(true) { showFastLoginDialog() }
        } else if (id == R.id.btn_tip) {
            // Debouncing stops a quick double tap from stacking two web panels.
            if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        } else if (id == R.id.google_icon) { //google
            // onSignByGoogle checks agreement again itself, after the optional first-launch
            // notice.
            onBeforeLogin(false) { onSignByGoogle(v!!.id) }
        } else if (id == R.id.tv_server) {//客服
            if (DebouncingUtils.isValid(v)) {
                onServer()
            }
        } else if (id == R.id.tv_policy) {//政策
            if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        } else if (id == R.id.facebook_icon) { //facebook
            onBeforeLogin(false) { onFacebookLogIn() }
        } else if (id == R.id.twitter_icon) { //twitter
            onBeforeLogin(false) { onTwitterLogIn() }
        } else if (id == R.id.line_icon) { //line
            onBeforeLogin(false) { onLineLogIn() }
        } else if (id == R.id.tiktok_icon) { //tiktok
            onBeforeLogin(false) { enterTiktok() }
        }
    }

    /**
     * mContext is cast to Activity here and in the TikTok and finish paths, so the panel must be
     * created with an Activity context.
     */
    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    private fun enterTiktok() {
        TiktokManager.getInstance()
            .logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(mAuthCode: AuthData) {
                    onSuccessData(mAuthCode)
                }

            })
    }

    /**
     * Policy and service pages share one web panel type and differ only in the URL from TinsApi;
     * both use the app name as their title.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.serviceUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(this.mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths release the sign-in launcher, so it is dropped whichever way the panel
     * leaves.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) { authData ->
            onSuccessData(authData)
        }
    }

    private fun onSignByGoogle(id: Int) {
        // Unlike onBeforeLogin's check, a null checkbox here counts as agreed.
        val isAgreement = mCheckbox?.isChecked ?: true
        if (!isAgreement) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.tingle_tip),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSuccessData(authData: AuthData) {
        // While a request is in flight, a new provider result is dropped with a waiting hint
        // rather than queued.
        if (mLoading?.isHttpsRequest() == true) {
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext().getString(R.string.tingle_on_request_waiting)
            )
            return
        }
        // showContent() is called first in the response callback, so the spinner is cleared
        // whether the outcome is success, failure or cancel.
        mLoading?.showLoading()
        // A null channel is sent as an empty "inv" value; the provider's openid, type and nickname
        // fill the other fields.
        HttpHelper.newInstance().url("/loginthird").addParam(
            "inv",
            ChannelUtil.getChannel(
                mContext
            ) ?: ""
        ).addParam(
            "openid_login_type",
            authData.getMOpenID()
        ).addParam(
            "login_type",
            authData.getMType()
        )
            .addParam(
                "nickname",
                authData.getMNickName()
            )
            .post(null, ClazzParse(AuthUser::class.java)) { res ->
                mLoading?.showContent()
                res.success {
                    // The provider type from AuthData is copied onto the user so onLogInUser can
                    // report it as the login type in analytics.
                    it.setMLogInType(authData.getMType())
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(AppHolder16.getContext(), it.getMsg())
                }
                // A cancelled request gets the network-error hint, while a failure shows the
                // message carried by the result.
                res.cancel {
                    ToastView.toastInfo(
                        AppHolder16.getContext(), AppHolder16.getContext()
                            .getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Unless ignoredCheckbox is true, a checkbox that exists and is unchecked blocks the callback;
     * a null checkbox lets it through.
     */
    private fun onBeforeLogin(
        ignoredCheckbox: Boolean = false,
        callback: () -> Unit
    ) {
        if (mCheckbox?.isChecked == false && !ignoredCheckbox) {
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext().getResources().getString(R.string.tingle_tip)
            )
            return
        }
        // On first launch the login waits for the notice dialog and continues from its dismiss
        // callback, so it goes on however the dialog is closed.
        if (AppHolder16.getConfigurator().isFirstLaunched()) {
            var alertDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    // continue the login once the first-launch notice is closed
                    override fun onDismiss(popupView: BasePopupView?) {
                        callback?.invoke()
                    }
                })
                .hasBlurBg(true)
                .asCustom(alertDialog)
                .show()
        } else {
            callback?.invoke()
        }
    }

    private fun showFastLoginDialog() {
        // Choosing account login on the fast panel checks the account tab, which fires
        // onCheckedChanged and so switches and clears the sub-panels.
        FastAuthViewPanel(mContext, mParentView).apply { onAccountLogin = {
            mLogin?.check(R.id.btn_account_login_btn)
        } }.addToParent(this@AuthViewPanel.mContentView)
    }

    private fun onLogInUser(response: AuthUser?) {
        // The user is saved before analytics and the host callback run, so both see the stored
        // login.
        AuthInfo.saveLogInUser(response)
        // Null fields fall back to false, "" or 0 (sent as "0" for Sign_status), so the event is
        // always sent with all three map keys.
        AnalyticsEventUtil.getInstance().firstIntoEvent(
            (response?.isRegister() ?: false),
            response?.getMLogInType() ?: "",
            mapOf(
                "account" to (response?.getUser() ?: ""),
                "userid" to (response?.getUserid() ?: ""),
                "Sign_status" to ((response?.isReg() ?: 0).toString())
            )
        )
        ToastView.toastInfo(
            mContext,
            mContext.getString(R.string.tingle_str_login_success_hint)
        )
        // Hides the login layout at once before the Activity is finished below.
        mLoginFl?.visibility = View.GONE
        AppHolder16.userEvent()
            .onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    override fun enterInAnim(mPreView: ViewPanelView) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty because the exit animation is run from onRemove instead.
     */
    override fun exitAnim() {}

    /**
     * super.onRemove() is deferred to the animation's end callback, so the view is removed only
     * after it has finished animating out.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    private fun logInByBoxLogin(id: Int) {}
}
