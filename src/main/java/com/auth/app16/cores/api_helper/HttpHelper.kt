/*
 * Sends form-encoded POST requests and turns the JSON reply into an HttpResult. Chained calls
 * gather the url, params and query. request adds the default params, runs the call on a shared
 * thread pool, reads the envelope's code, data and msg, dismisses any loading dialog and delivers
 * the result on the main thread. ClazzParse maps data to a type for post, while postString keeps
 * it as JSON text.
 */
package com.auth.app16.cores.api_helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Window
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.jin_equips.TinsEquips
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/** Gson parse of an envelope's data part. */
class ClazzParse<T>(val clazz: Class<T>) {
    /**
     * Gson returns null for a null element, so a 200 reply without data gives a success whose data
     * is null.
     */
    fun parse(data: JsonElement?): T = GsonUtils.getGson().fromJson(data, clazz)
}

/**
 * Form POST to base URL + path on a background thread; the result comes back on the main thread.
 * game_id, uid and token are sent with every request unless set explicitly.
 */
class HttpHelper {
    private var mUrl = ""
    private val mParams = LinkedHashMap<String, String>()
    private val mQuery = LinkedHashMap<String, String>()

    fun url(url: String) = apply { mUrl = url }

    fun addParam(key: String, value: String?) = apply { mParams[key] = value ?: "" }

    fun addParam(params: Map<*, *>?) = apply { params?.forEach { (k, v) -> mParams["$k"] = v?.toString() ?: "" } }

    fun addQuery(query: Map<*, *>?) = apply { query?.forEach { (k, v) -> mQuery["$k"] = v?.toString() ?: "" } }

    /** The url with the query added. */
    fun urlString(): String = join(absUrl(), mQuery)

    /** The url with the params added as query, for pages opened in a browser or WebView. */
    fun webUrl(): String = join(absUrl(), mParams)

    fun <T> post(context: Context? = null, clazz: ClazzParse<T>, call: (HttpResult<T>) -> Unit) =
        request(context, true, { clazz.parse(it) }, call)

    fun postString(context: Context? = null, showLoading: Boolean = true, call: (HttpResult<String>) -> Unit) =
        request(context, showLoading, { it?.toString() ?: "" }, call)

    /**
     * Example: with base URL B, the path /login becomes B/login, while a value starting with http
     * is used unchanged.
     */
    private fun absUrl() = if (mUrl.startsWith("http")) mUrl else TinsEquips.getInstance().baseUrl + mUrl

    private fun join(url: String, params: Map<String, String>): String {
        if (params.isEmpty()) return url
        // Example: a?x=1 plus {k: v} gives a?x=1&k=v, and a plus the same map gives a?k=v.
        return url + (if (url.contains('?')) "&" else "?") + encode(params)
    }

    private fun encode(params: Map<String, String>) =
        params.entries.joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }

    private fun <T> request(context: Context?, showLoading: Boolean, parse: (JsonElement?) -> T, call: (HttpResult<T>) -> Unit) {
        // Defaults go in first so that putAll lets an explicit game_id, uid or token override
        // them. With no stored user, uid and token are sent only if given.
        val params = LinkedHashMap<String, String>()
        params["game_id"] = TinsEquips.getInstance().gameId
        AuthInfo.getLogInUser()?.let {
            params["uid"] = it.userid ?: ""
            params["token"] = it.token ?: ""
        }
        params.putAll(mParams)
        // The url and this params copy are fixed here on the calling thread, so later changes to
        // the builder do not alter a request already started.
        val url = absUrl()
        // The dialog is built and shown on the calling thread, which must be the UI thread when an
        // Activity is passed.
        val loading = if (showLoading) showLoading(context) else null
        EXECUTOR.execute {
            val result = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                val form = encode(params).toByteArray()
                // a fixed length keeps the connection from resending the form after a drop
                conn.setFixedLengthStreamingMode(form.size)
                conn.outputStream.use { it.write(form) }
                // A connection error, an HTTP error status, a body that is not a JSON object or a
                // missing code all throw here and end in the catch below.
                val body = JsonParser.parseString(conn.inputStream.bufferedReader().use { it.readText() }).asJsonObject
                val code = body.get("code").asInt
                val data = body.get("data")
                if (code == 200) HttpResult(parse(data), data?.toString() ?: "", null, true)
                else HttpResult<T>(null, null, Error(code, body.get("msg")?.asString ?: ""), false)
            } catch (e: Exception) {
                // No envelope could be read: the request counts as cancelled.
                HttpResult<T>(null, null, null, false)
            }
            Handler(Looper.getMainLooper()).post {
                loading?.dismiss()
                call(result)
            }
        }
    }

    /** The configured loading view, shown over an Activity while the request runs. */
    private fun showLoading(context: Context?): Dialog? {
        if (context !is Activity || context.isFinishing) return null
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(TinsEquips.getInstance().loadingLayoutId)
            // Back cannot close it; only the result delivery dismisses it.
            setCancelable(false)
            show()
        }
    }

    companion object {
        private val EXECUTOR = Executors.newCachedThreadPool()

        @JvmStatic
        fun newInstance() = HttpHelper()
    }
}
