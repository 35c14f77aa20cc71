package com.auth.app16.cores.data_clzz.play_param

import java.io.Serializable

/** One payment order as the game hands it over. */
data class PlayingParam(
    val payId: String,
    val order: String,
    val payType: String,
    val money: String,
    val level: String,
    val roleName: String,
    val roleId: String,
    val info: String,
    val ext: String,
    val server: String,
    val uId: String?,
    val token: String?,
    val isOnlyQueryHistory: Boolean
) : Serializable {
    /** The order's fields as request params. */
    fun toMap(): Map<String, String> = mapOf(
        "payId" to payId, "order" to order, "payType" to payType, "money" to money, "level" to level,
        "roleName" to roleName, "roleId" to roleId, "info" to info, "ext" to ext, "server" to server,
        "uid" to (uId ?: ""), "token" to (token ?: "")
    )
}
