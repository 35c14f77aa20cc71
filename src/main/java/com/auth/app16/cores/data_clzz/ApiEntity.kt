/*
 * Holds server configuration parsed by Gson, including contact lists, a url, a time value and
 * optional keys and ids. Helper methods take the first entry of each contact list, or an empty
 * string when a list is empty, and turn the fileSize text into a byte count.
 */
package com.auth.app16.cores.data_clzz

import com.google.gson.annotations.SerializedName

/**
 * The JvmName on the wechat getter avoids a JVM signature clash with getWechat() below, which
 * returns a String.
 */
data class ApiEntity constructor(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String,
    @SerializedName("WeChat") @get:JvmName("getWechat_2") val wechat: List<String>,
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("AppKey") val mAppKey: String? = "",
    @SerializedName("fb_id") val fbId: String? = "",
    @SerializedName("fb_token") val fbToken: String? = "",
    @SerializedName("line_id") val lineId: String? = "",
    @SerializedName("googleClientId") val googleClientId: String? = "",
    @SerializedName("fileSize") val fileSize: String? = ""
) {
    /**
     * Only five fields are printed, and the keys, ids and tokens are left out.
     */
    override fun toString(): String {
        return "ApiEntity(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    // 第一个微信号，没有时为空串
    fun getWechat(): String {
        if (wechat.isEmpty()) {
            return ""
        }
        return wechat[0]
    }

    /**
     * For example, an empty email list and line ["a","b"] give email "" and line "a".
     */
    fun apiFactoryInfo(): Map<String, String> {
        return mapOf(
            "email" to if (email.isNotEmpty()) email[0] else "",
            "line" to if (line.isNotEmpty()) line[0] else "",
            "wechat" to if (wechat.isNotEmpty()) wechat[0] else ""
        )
    }

    /**
     * fileSize "5" gives 5 * 1048576 = 5242880, while a null, empty or non-numeric value such as
     * "5MB" gives 11 * 1048576 = 11534336.
     */
    fun onFileSize(): Int{
        val fileSizeText = fileSize ?:""
        try {
            if(fileSizeText.isNotEmpty()){
                return Integer.parseInt(fileSizeText) * FILE_SIZE_UNIT
            }
            return  FILE_SIZE_TEMP * FILE_SIZE_UNIT
        } catch (e: Exception) {
            return  FILE_SIZE_TEMP * FILE_SIZE_UNIT
        }
    }


    companion object {
        const val FILE_SIZE_UNIT = 1024 * 1024
        const val FILE_SIZE_TEMP = 11
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
    }


}
