/*
 * Each instance reads all three meta-data values once, when it is constructed, so a new instance
 * picks up the current manifest values.
 */
package com.oblarix.sdk.utils

import com.blankj.utilcode.util.MetaDataUtils

/** The game's settings from the manifest meta-data (plain values). */
class GameParamDecrypt {
    val gameId: String = MetaDataUtils.getMetaDataInApp("TINGLE_GAME_ID")
    val baseUrl: String = MetaDataUtils.getMetaDataInApp("TINGLE_BASE_URL")
    val channel: String = MetaDataUtils.getMetaDataInApp("TINGLE_CHANNEL")
}
