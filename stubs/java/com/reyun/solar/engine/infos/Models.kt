// Stand-in for SolarEngine's event models (infos package): plain data holders.
package com.reyun.solar.engine.infos

import org.json.JSONObject

/**
 * Only All is defined here; SolarEngine's PresetEventType also lists AppInstall, AppStart and
 * AppEnd.
 */
enum class PresetEventType { All }

abstract class SEFirstEventModel

data class SEAppLoginFirstEventModel(var checkId: String? = null, var loginType: String? = null, var customProperties: JSONObject? = null) : SEFirstEventModel()

data class SEAppRegisterFirstEventModel(var checkId: String? = null, var regType: String? = null, var customProperties: JSONObject? = null) : SEFirstEventModel()

data class SELoginEventModel(val loginAccount: String?, val loginType: String?, val customProperties: JSONObject?)

data class SERegisterEventModel(val loginAccount: String?, val regType: String?, val customProperties: JSONObject?)

data class SEOrderEventModel(val orderId: String?, val payAmount: Double, val currencyType: String?, val productId: String?, val status: String?, val customProperties: JSONObject?)

data class SEPurchaseEventModel(val orderId: String?, val payAmount: Double, val currencyType: String?, val productId: String?, val productName: String?,
    val productType: String?, val productNum: Int, val payStatus: Int, val payType: String?, val customProperties: JSONObject?)
