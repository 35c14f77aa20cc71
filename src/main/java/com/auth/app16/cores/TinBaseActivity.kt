/*
 * Base activity that keeps the font scale at 1.0 and applies AutoSizeCompat's global density
 * conversion on creation and on each main-thread resource lookup, sizing to a design width in dp
 * read from an integer resource. It hides the status and navigation bars once on creation through
 * the insets controller, then again through hideSysUI on every resume. As a StatusBarViewIdeal it
 * keeps a list of StatusBarView objects that callers add and remove, and it empties that list in
 * onDestroy.
 */
package com.auth.app16.cores

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.widgets.StatusBarView
import com.auth.app16.cores.widgets.StatusBarViewIdeal
import com.auth.app16.libls.autosize.AutoSizeCompat
import com.auth.app16.libls.autosize.AutoSizeConfig
import com.auth.app16.libls.autosize.internal.CustomAdapt
import com.oblarix.sdk.R
import kotlin.math.roundToInt

open class TinBaseActivity : SupportTinActivity(), CustomAdapt, StatusBarViewIdeal {

    /**
     * Filled only through addStatusBarViews and removeStatusBarViews, and cleared when the
     * activity is destroyed.
     */
    private val statusBarViews = mutableListOf<StatusBarView>()
    /**
     * Returned as stored by statusBarHeight(), starting at 0.
     */
    private var statusBarHeight = 0


    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 监听键盘
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        /**
         * 统一尺寸
         */
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        // This runs once per creation, and onResume hides the bars again each time the activity
        // comes back to the front.
        hideSysUIsV2()
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }

    override fun onDestroy() {
        super.onDestroy()
        statusBarViews.clear()
    }

    @Suppress("DEPRECATION")
    private fun hideSysUIs(){
        hideSysUI(this)
    }

    /**
     * Resetting fontScale before super keeps a system font-size change from reaching the
     * activity's configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1.0f) {
            newConfig.fontScale = 1.0f
        }
        super.onConfigurationChanged(newConfig)

    }

    /**
     * Any font scale other than 1.0 is overwritten in place, so text sizes ignore the system font
     * setting, and density conversion is skipped off the main thread.
     */
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        val configuration = resources.configuration
        if (configuration.fontScale != 1.0f) {
            val config = Configuration()
            config.fontScale = 1.0f
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        // 以下是关键代码，需要在super.getResource()下面
        AutoSizeConfig.getInstance().screenWidth
        AutoSizeConfig.getInstance().screenHeight
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        return resources
    }

    override fun isBaseOnWidth(): Boolean = true

    /**
     * Because isBaseOnWidth is true, this integer is taken as the screen width in dp that layouts
     * are scaled to.
     */
    override fun getSizeInDp(): Float = TinsContext.getContext().resources.getInteger(R.integer.g_base_screen_width).toFloat()


    /**
     * 隐藏全面屏操作条
     */

    private fun hideSysUIsV2() {
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        // 隐藏状态栏和导航栏
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())

        // 设置系统UI的外观
        windowInsetsController.isAppearanceLightNavigationBars = false
        windowInsetsController.isAppearanceLightStatusBars = false

        // 设置系统UI的行为
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // 隐藏ActionBar
        supportActionBar?.hide()
    }



    /**
     * Reads the framework dimen by name, or falls back to 24dp in pixels, for example 72 px at
     * density 3.0.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

        // getIdentifier returns 0 when no such resource exists, which selects the fallback.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            // 如果无法获取到状态栏高度资源，按 24dp 估算
            (24 * resources.displayMetrics.density).roundToInt()
        }
    }

    override fun statusBarHeight(): Int {
        return statusBarHeight
    }

    override fun addStatusBarViews(statusBarView: StatusBarView) {
        statusBarViews.add(statusBarView)
    }

    override fun removeStatusBarViews(statusBarView: StatusBarView) {
        statusBarViews.remove(statusBarView)
    }
}
