// Stand-in for SolarEngine's RemoteConfig: remote settings options.
package com.reyun.solar.engine.config

class RemoteConfig {
    var enable = false
    var mergeType: MergeType? = null

    enum class MergeType { WITH_CACHE }
}
