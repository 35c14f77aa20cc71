/*
 * Response models for the gift package and banner requests, with a default for every constructor
 * parameter; toMap turns a banner into a map through a JSON round trip with GsonUtils.
 */
package com.oblarix.sdk.gift_in.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils

/** /package: the gifts and the user's numbers for the float icon. */
class PresentPackEntity(val gift: List<GiftBagPackage>? = null, val user: User? = null) {
    class GiftBagPackage(val id: String? = null, val name: String? = null, val info: String? = null)
    /**
     * Both numbers are nullable, so a user without yz or vip reads as null rather than 0.
     */
    class User(val yz: Int? = null, val vip: Int? = null)
}

/** /packageGameBanner. */
class PresentPackBannerBeanLs(val list: List<PresentPackBannerBean> = emptyList())

/** type "web" (browser) or "webview" (in-app page); img is the banner picture. */
class PresentPackBannerBean(val type: String? = null, val url: String = "", val img: String? = null) {
    /** The banner's own fields as request parameters. */
    fun toMap(): Map<*, *> = GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java)
}
