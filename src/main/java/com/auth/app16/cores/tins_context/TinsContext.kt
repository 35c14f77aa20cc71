/*
 * Sets up process-wide state in a fixed order when the app starts. mApp is stored first because
 * SpUtils and ACache reach the preferences and the cache folder through getContext, and the login
 * check that follows reads those preferences.
 */
package com.auth.app16.cores.tins_context

import android.app.Application
import com.auth.app16.cores.data_clzz.AuthInfo
import com.blankj.utilcode.util.Utils
import com.oblarix.sdk.global_api.WorkGround
import com.oblarix.sdk.global_api.historyCrash
import com.oblarix.sdk.global_api.onRefreshToken
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.KKUtil

/**
 * The SDK's own start, the manifest's Application (a game's Application extends it): keeps the
 * Application, sets up the SDK, then uploads a stored crash log, refreshes a stored session and
 * fetches the remote config.
 */
open class TinsContext : Application() {

    override fun onCreate() {
        super.onCreate()
        mApp = this
        Utils.init(this)
        AppHolder16.init()
        if (KKUtil.getCrashInfo() != null) historyCrash()
        if (!AuthInfo.isLoginOut()) onRefreshToken()
        WorkGround.onConfig(this)
    }

    companion object {
        private lateinit var mApp: Application

        /**
         * mApp is lateinit, so calling this before onCreate throws.
         */
        @JvmStatic
        fun getContext(): Application = mApp
    }
}
