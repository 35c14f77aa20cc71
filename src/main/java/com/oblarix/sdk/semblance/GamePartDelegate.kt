/*
 * A lazily created singleton with a setter for each role field; only the server and server id can
 * be read back, and onUpLoadRole returns a new UpLoadPartBean on every call.
 */
package com.oblarix.sdk.semblance

/** Keeps the game role last reported and hands out role uploads. */
class GamePartDelegate private constructor() {
    private var mGid: String? = null
    private var mRoleName: String? = null
    private var mLevel: String? = null
    var mServer: String? = null
        private set
    var mServerId: String? = null
        private set

    fun roleInfoGid(gid: String?) { mGid = gid }
    fun roleInfoRoleName(name: String?) { mRoleName = name }
    fun roleInfoLevel(level: String?) { mLevel = level }
    fun roleInfoServer(server: String?) { mServer = server }
    fun roleInfoServerId(serverId: String?) { mServerId = serverId }

    fun onUpLoadRole() = UpLoadPartBean()

    companion object {
        // by lazy creates the instance on the first getInstance call, with synchronized
        // initialization by default.
        private val sInstance by lazy { GamePartDelegate() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}
