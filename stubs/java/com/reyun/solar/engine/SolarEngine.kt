// Stand-in for the SolarEngine SDK (SolarEngineManager, its config and callbacks): records each call.
package com.reyun.solar.engine

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.reyun.solar.engine.config.RemoteConfig
import com.reyun.solar.engine.infos.PresetEventType
import com.reyun.solar.engine.infos.SEFirstEventModel
import com.reyun.solar.engine.infos.SELoginEventModel
import com.reyun.solar.engine.infos.SEOrderEventModel
import com.reyun.solar.engine.infos.SEPurchaseEventModel
import com.reyun.solar.engine.infos.SERegisterEventModel
import org.json.JSONObject

class SolarEngineManager private constructor() {
    @JvmField var isInit = false

    fun setChannel(channel: String?) = rec("setChannel", channel)
    fun preInit(context: Context, appKey: String) = rec("preInit", appKey)

    // Always succeeds, later on the main looper: isInit is set and the callback gets code 0.
    fun initialize(context: Context, appKey: String, config: SolarEngineConfig, callback: OnInitializationCallback) {
        rec("initialize", appKey, config)
        Handler(Looper.getMainLooper()).post {
            isInit = true
            callback.onInitializationCompleted(0)
        }
    }

    fun login(accountId: String?) = rec("login", accountId)
    fun logout() = rec("logout")
    fun setVisitorID(visitorId: String?) = rec("setVisitorID", visitorId)
    fun setPresetEventProperties(type: PresetEventType, properties: JSONObject?) = rec("setPresetEventProperties", type, properties)
    fun track(eventName: String, properties: JSONObject?) = rec("track", eventName, properties)
    fun trackOrder(model: SEOrderEventModel) = rec("trackOrder", model)
    fun trackPurchase(model: SEPurchaseEventModel) = rec("trackPurchase", model)
    fun trackFirstEvent(model: SEFirstEventModel) = rec("trackFirstEvent", model)
    fun trackAppLogin(model: SELoginEventModel) = rec("trackAppLogin", model)
    fun trackAppRegister(model: SERegisterEventModel) = rec("trackAppRegister", model)

    /**
     * Each call only becomes one line in EVENTS, with its arguments joined by spaces and a null
     * shown as "null"; nothing is sent out, unlike SolarEngine, which reports these calls to its
     * servers.
     */
    private fun rec(vararg call: Any?) {
        EVENTS += call.joinToString(" ")
    }

    companion object {
        // Calls received, e.g. "track shipper_create_role {"success":"true"}".
        @JvmField val EVENTS = mutableListOf<String>()
        private val sInstance by lazy { SolarEngineManager() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}

class SolarEngineConfig internal constructor(private val mSettings: String) {
    var debugModel = false
    var onAttributionListener: OnAttributionListener? = null

    override fun toString() = "$mSettings,debug=$debugModel"

    class Builder {
        private val mSettings = mutableListOf<String>()
        fun logEnabled() = apply { mSettings += "log" }
        fun enable2GReporting(enable: Boolean) = apply { mSettings += "2g=$enable" }
        fun isGDPRArea(gdpr: Boolean) = apply { mSettings += "gdpr=$gdpr" }
        fun withRemoteConfig(config: RemoteConfig) = apply { mSettings += "remote=${config.enable}/${config.mergeType}" }
        fun build() = SolarEngineConfig(mSettings.joinToString(","))
    }
}

interface OnAttributionListener {
    fun onAttributionSuccess(attribution: JSONObject?)
    fun onAttributionFail(errorCode: Int)
}

interface OnInitializationCallback {
    fun onInitializationCompleted(code: Int)
}
