/*
 * Holds remote configuration that Gson fills by the SerializedName keys, and turns its raw flag
 * fields into booleans for callers. The integer flags count as on only when they equal exactly 1.
 * The isP string drives both isOnP and onIsPyNon. The menu list falls back to a fixed default when
 * it is absent.
 */
package com.auth.app16.cores.utils

import com.google.gson.annotations.SerializedName

/**
 * 远程配置信息
 */
data class GameConfigBean(
        /**
         * 游戏主页面背景图
         */
        @SerializedName("gameBackground")
        var gameBackground: String? = null,

        /**
         * 公司介绍
         */
        @SerializedName("companyInformation")
        val companyInformation: String? = null,

        /**
         * 登录页背景
         */
        @SerializedName("sdkBackGround")
        var sdkBackGround: String? = null,

        @SerializedName("gamePackageDes")
        val gamePackageDes: String? = null,

        @SerializedName("googlePayNews")
        val googlePayNews: Int = 0,

        @SerializedName("isTourist")
        val isTourist: Int = 0,

        /**
         * 当前游戏的按钮配置
         */
        @SerializedName("menu")
        var menuConfigLs: List<MenuButtonConfig>? = null,
        //SDK登录页P渠道相关信息 1:开启P渠道信息
        @SerializedName("isP")
        var isP: String? = "",

        // 新登录接口 1
        @SerializedName("engineLogin")
        var engineLogin: Int? = 0,

        // 新注册接口 1
        @SerializedName("engineReg")
        var engineReg: Int? = 0,

        // 新注册登录接口 1
        @SerializedName("engineReglogin")
        var engineRegLogin: Int? = null
) {
    /** 是否开启P端直登 */
    fun isOnP(): Boolean {
        // Exact string match: null, the empty default or "01" all give false.
        return "1" == isP
    }

    /** 是否开启登录界面 */
    fun onIsPyNon(): Boolean {
        // 默认开启登录界面
        val showPEntrance = isP ?: return true
        try {
            // Parses twice. "0" and "1" give false; any other integer, such as "2", gives true.
            return showPEntrance.toInt() != 0 && showPEntrance.toInt() != 1
        } catch (e: Exception) {
        }
        // Reached when toInt throws, for example on the empty default or on " 1", so these keep
        // the login screen on.
        return true
    }

    /** 新登录接口 */
    fun isEngineLogin(): Boolean {
        // A null engineLogin is not equal to 1, so it gives false.
        return engineLogin == 1
    }

    /** 新注册接口 */
    fun isEngineReg(): Boolean {
        return engineReg == 1
    }

    /** 新注册登录接口 */
    fun isEngineRegLogin(): Boolean {
        return engineRegLogin == 1
    }

    /**
     * 未配置按钮时使用默认按钮列表
     */
    fun getButtonConfigLs(): List<MenuButtonConfig> {
        // The defaults apply only when menuConfigLs is null. An empty list from the config is
        // returned as it is, giving no buttons.
        return menuConfigLs ?: listOf(
                MenuButtonConfig(1),
                MenuButtonConfig(2),
                MenuButtonConfig(3),
                MenuButtonConfig(100, -1),
                MenuButtonConfig(4))
    }

    /**
     * isTourist 为 1 时返回 true
     */
    fun isTouristOn(): Boolean {
        return isTourist == 1
    }

}
