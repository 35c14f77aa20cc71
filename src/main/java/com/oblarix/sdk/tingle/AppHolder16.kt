/*
 * Holds process-wide SDK setup and accessors in one singleton object. init configures toasts,
 * screen auto-sizing, the network and key-value storage libraries, third-party login, emoji input,
 * page and analytics hooks, the shared request configurator and crash capture, and a second call
 * returns early. Most remaining functions return another component's instance, so callers reach
 * them through this one entry point. Screen and design sizes are normalized so that width is the
 * larger side and height the smaller, which lets auto-sizing treat the layout as landscape in
 * either orientation.
 */
package com.oblarix.sdk.tingle

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.widgets.toasty.Toasty
import com.auth.app16.libls.autosize.AutoSize
import com.auth.app16.libls.autosize.AutoSizeConfig
import com.auth.app16.libls.autosize.DefaultAutoAdaptStrategy
import com.auth.app16.libls.autosize.onAdaptListener
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.vanniktech.common.EmojiManager
import com.auth.app16.libls.vanniktech.emoji.google.GoogleEmojiProvider
import com.auth.app16.libls.xutils.DbManager
import com.auth.app16.libls.xutils.x
import com.tencent.mmkv.MMKV
import com.oblarix.sdk.R
import com.oblarix.sdk.analytics.https.VFHttpListener
import com.oblarix.sdk.analytics.page.PageListen
import com.oblarix.sdk.bargain.proxy.PaymentProxy
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.renew.Vers
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.testimony.proxy.AuthProxy
import com.oblarix.sdk.utils.GameParamDecrypt
import com.oblarix.sdk.utils.af_support.KKLibUtil
import com.oblarix.sdk.utils.crash.KKCrashUtils
import com.oblarix.sdk.utils.data_pool.SolarLibInit
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager
import java.util.Locale

object AppHolder16 {

    /**
     * Set to true before any setup step runs, so later calls return early even if an earlier call
     * threw partway.
     */
    private var isInit: Boolean = false


    /**
     * Relies on TinsContext already holding the application, since most steps pass getContext() to
     * their library.
     */
    @JvmStatic
    fun init() {
        if (isInit) {
            return
        }
        isInit = true
        //Toast初始化
        Toasty.Config.getInstance().tintIcon(false).allowQueue(true).setRTL(true).setInfoTextColor(R.color.tingle_white).setInfoBgtColor(R.color.tingle_cs_line).apply()

        //初始化屏幕适配
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())

        //初始化网络框架
        x.Ext.init(getContext())
        x.Ext.setDebug(true)

        //初始化屏幕适配配置
        AutoSizeConfig.getInstance().setCustomFragment(true).setAutoAdaptStrategy(DefaultAutoAdaptStrategy()).setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener{
                // Recomputes all four sizes and restarts the adapter before each adaptation.
                // Because max and min are used, a 1080x2340 screen gives width 2340 and height
                // 1080 in both portrait and landscape.
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeight = onDesignHeight()
                    val designWidth = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth).setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth).setDesignHeightInDp(designHeight).setBaseOnWidth(true).restart()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {}

                override fun onConfigurationChanged(newConfig: Configuration?) {
                    // Forces non-vertical mode on every configuration change, then reapplies the
                    // same normalized sizes as onAdaptBefore.
                    AutoSizeConfig.getInstance().setVertical(false)
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeight = onDesignHeight()
                    val designWidth = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth).setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth).setDesignHeightInDp(designHeight).setBaseOnWidth(true).restart()
                }

            })

        // Enables adaptation of both dp and sp units.
        AutoSizeConfig.getInstance().unitsManager.setSupportDP(true).setSupportSP(true);

        //初始化MMKV
        MMKV.initialize(getContext())

        //三方登录
        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.onInit();
        //添加emoji输入框支持
        EmojiManager.install(GoogleEmojiProvider())
        PageListen.get().initialize()
        SolarLibInit.getInstance().onInit()

        // Registers the loading layout, waiting message, parameter decryptor and HTTP listener on
        // the shared TinsEquips instance; configure() applies them.
        getConfigurator()
            .withLoadingLayoutId(R.layout.tingle_july_loader_layout) //loading提示
            .withRequestWaitingMsgId(R.string.tingle_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .setHttpListener(VFHttpListener())
            .configure()

        //捕获错误日志
        KKCrashUtils.getInstance().init(getContext())
    }


    /**
     * This accessor and the ones below only forward to getInstance of their class.
     */
    @JvmStatic
    fun getConfigurator(): TinsEquips {
        return TinsEquips.getInstance()
    }

    @JvmStatic
    fun getContext(): Application {
        return TinsContext.getContext()
    }

    @JvmStatic
    fun userEvent(): AuthProxy {
        return AuthProxy.getInstance()
    }

    @JvmStatic
    fun updateEvent(): Vers {
        return Vers.getInstance()
    }

    @JvmStatic
    fun onPaying(): PaymentProxy {
        return PaymentProxy.getInstance()
    }

    @JvmStatic
    fun onGameRole(): GamePartDelegate {
        return GamePartDelegate.getInstance()
    }


    /**
     * Returns a fixed Hong Kong Chinese locale regardless of device settings.
     */
    @JvmStatic
    fun locale(): Locale {
        return Locale("zh", "HK")
    }


    fun floatClick(mActivity: Activity, arg: String) {
        KXF.getInstance().floatClick(mActivity, arg)
    }

    /**
     * 数据库配置信息
     */
    fun getDaoConfig(): DbManager.DaoConfig {
        // The database file is named after the configured game id, so id 1001 gives "1001.adb";
        // write-ahead logging is turned on each time the database opens.
        val dbFile = "${AppHolder16.getConfigurator().getGameId()}.adb"
        return DbManager.DaoConfig()
            .setDbName(dbFile)
            .setDbOpenListener { db -> db.database.enableWriteAheadLogging() }
    }

    /**
     * 屏幕设计高度 dp
     */
    fun onDesignHeight(): Int {
        // Design height is the smaller of the two configured integers, so 640 and 360 give 360,
        // whichever resource holds which.
        var height = getContext().resources.getInteger(R.integer.tingle_screen_height)
        var width = getContext().resources.getInteger(R.integer.tingle_screen_width)
        return Math.min(height, width)
    }

    /**
     * 屏幕设计宽度 dp
     */
    fun onDesignWidth(): Int {
        // Design width is the larger configured value, so 640 and 360 give 640.
        var height = getContext().resources.getInteger(R.integer.tingle_screen_height)
        var width = getContext().resources.getInteger(R.integer.tingle_screen_width)
        return Math.max(height, width)
    }

    /**
     * 屏幕适配高度
     */
    fun onScreenHeight(): Int {
        // Uses the current screen metrics and keeps the shorter side, matching the design height's
        // orientation.
        var height = ScreenUtils.getScreenHeight()
        var width = ScreenUtils.getScreenWidth()
        return Math.min(height, width)
    }

    /**
     * 屏幕适配宽度
     */
    fun onScreenWidth(): Int {
        // Keeps the longer screen side, so it pairs with onDesignWidth.
        var height = ScreenUtils.getScreenHeight()
        var width = ScreenUtils.getScreenWidth()
        return Math.max(height, width)
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

}
