/*
 * A single shared map from tag to callback lets one part of the app register a callback that
 * another part looks up and runs.
 */
package com.auth.app16.cores.utils.callback

/** Callbacks registered under a tag, e.g. "BgView" to redraw the background. */
class CallbackManager private constructor() {
    private val mCallbacks = HashMap<String, IGlobalCallback<*>>()

    fun addCallback(tag: String, callback: IGlobalCallback<*>) {
        // Registering under a tag already in use replaces the earlier callback.
        mCallbacks[tag] = callback
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getCallback(tag: String): IGlobalCallback<T>? = mCallbacks[tag] as IGlobalCallback<T>?

    companion object {
        private val INSTANCE = CallbackManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

fun interface IGlobalCallback<T> {
    fun executeCallback(value: T)
}
