/*
 * Holds top-level functions that post requests to backend endpoints and store what comes back: a
 * saved crash log, a token refresh, menu read status, game config and the game API address. Each
 * builds an HttpHelper request and acts mainly on success, saving results into AppHolder16's
 * configurator or user info. The token refresh also sets flags on Hole.ins and then starts
 * WorkGround.onConfig. The config and API handlers fire the "BgView" callback so the background
 * view updates.
 */
package com.oblarix.sdk.global_api

import android.content.Context
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.data_clzz.ApiEntity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.GameConfigBean
import com.auth.app16.cores.utils.MenuButtonReadStatusWrapper
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.callback.CallbackManager
import com.blankj.utilcode.util.ActivityUtils
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil
import com.oblarix.sdk.utils.trade.BargainHelperImpl

/**
 * 历史的一个崩溃日志
 *
 * */
fun historyCrash() {
    //原始的崩溃日志
    val crashInfo = KKUtil.getCrashInfo()
    // The !! assertion throws if getCrashInfo returns null, and an empty log means there is
    // nothing to send.
    if (crashInfo!!.isEmpty()) return
    HttpHelper.newInstance()
        .url("/error")
        .addParam("error", crashInfo)
        .postString { res ->
            res.successRaw({
                // The stored log is cleared only after the server accepts it, so a failed upload
                // keeps it for a later call.
                KKUtil.saveCrash("")
            })
        }
}

/**
 * 刷新用户的token
 *
 * */
internal fun onRefreshToken() {
    HttpHelper.newInstance().url("/token").post(
        clazz = ClazzParse(clazz = AuthUser::class.java)
    ) { resultCall ->
        resultCall.success({
            // Marks the refresh as done before the new login is saved and the config request
            // starts.
            Hole.ins.refreshToken = true
            //保存当前用户的token信息
            AuthInfo.saveLogInUser(it)
            WorkGround.onConfig(AppHolder16.getContext())
            //用户登录成功的事件 - 是否是注册用户,之前的登录方式,账号信息
            AnalyticsEventUtil.getInstance().firstIntoEvent(
                it.isRegister,
                it.mLogInType ?: "",
                mapOf(
                    "account" to (it.user ?: ""),
                    "userid" to (it.userid ?: ""),
                    "Sign_status" to (it.isReg ?: 0).toString(),
                )
            )
            //判断当前的用户是否需要进行操作提示弹窗显示
            val authUser = AppHolder16.userEvent().loginUserInfo()
            // The tips toast is shown only when tips is non-null and non-empty and a top activity
            // exists.
            if (authUser?.tips != null && authUser.tips!!.isNotEmpty()) {
                ActivityUtils.getTopActivity()?.let { activity ->
                    ToastView.toastUserInfo(activity, authUser.tips)
                }
            }
        })
        resultCall.failure({
            // Any failure sets toRefreshToken, but a 400 code resets it to false and clears the
            // user, so after a 400 the flag ends up false.
            Hole.ins.toRefreshToken = true
            //token做过期处理
            if (it.code == 400) {
                //重置标志
                Hole.ins.toRefreshToken = false
                AppHolder16.userEvent().userClear(null, false)
            }
        })
    }
}

/**
 * 刷新消息
 * */
fun msgReadCount() {
    // Skips the request while no user is logged in.
    if (AppHolder16.userEvent().isLogOut()) return
    HttpHelper.newInstance().url("/menuRed").post(
        clazz = ClazzParse(MenuButtonReadStatusWrapper::class.java)
    ) { res ->
        res.success({ onSaveReadStatus(it) })
    }
}

/**
 * 游戏的相关配置
 * */
fun wuYiConfig() {
    HttpHelper.newInstance().url("/config").post(
        clazz = ClazzParse(GameConfigBean::class.java)
    ) { res ->
        res.success({ onSaveConfig(it) })
    }
}

private fun onSaveConfig(gameConfig: GameConfigBean) {
    // The payment helper gets googlePayNews before the background check, so it is updated even
    // when no background is set.
    BargainHelperImpl.getInstance().onPayingVersion(gameConfig.googlePayNews)

    AppHolder16.getConfigurator().withGameBackground(gameConfig)
    // The configurator has already stored the bean, but a null or empty background returns here
    // without firing the UI callback.
    if (gameConfig.gameBackground == null || gameConfig.gameBackground?.isEmpty() == true) {
        return
    }
    //更新UI
    val callback = CallbackManager.getInstance().getCallback<Boolean>("BgView")
    // If no "BgView" callback is registered, the safe call makes this a no-op.
    callback?.executeCallback(true)
}

private fun onSaveReadStatus(response: MenuButtonReadStatusWrapper) {
    // The read status is only stored, and no UI callback is fired.
    AppHolder16.getConfigurator().withGameMsgRead(response)
}

/**
 * 保存游戏的接口地址
 *
 * */
internal fun gameApi(context: Context) {
    HttpHelper.newInstance().url("/api").post(
        clazz = ClazzParse(ApiEntity::class.java)
    ) { res ->
        res.success({
            AppHolder16.getConfigurator().withGameApiUrl(it)
            //更新UI
            val callback = CallbackManager.getInstance().getCallback<Boolean>("BgView")
            // Fires the same "BgView" callback as onSaveConfig on every successful response.
            callback?.executeCallback(true)
        })
    }
}
