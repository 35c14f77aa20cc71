package com.auth.app16.cores.utils

import com.google.gson.annotations.SerializedName

/** One user-centre menu button (config "menu", /menuRed "list"): its type and unread count. */
data class MenuButtonConfig(
    @SerializedName("type") val type: Int,
    @SerializedName("num") val num: Int = 0
)

/** /menuRed: the unread count of each menu button. */
data class MenuButtonReadStatusWrapper(@SerializedName("list") val list: List<MenuButtonConfig>? = null)
