// Stand-in for Firebase Analytics: records the events and user properties it is given.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        // Kept without checks; Firebase drops events whose names exceed 40 characters or use
        // anything but letters, digits and underscores.
        EVENTS += name to params
    }

    fun setUserProperty(name: String, value: String?) {
        PROPERTIES[name] = value
    }

    object Event {
        const val LOGIN = "login"
        const val SIGN_UP = "sign_up"
        const val PURCHASE = "purchase"
    }

    object Param {
        const val VALUE = "value"
        const val CONTENT_TYPE = "content_type"
        const val TRANSACTION_ID = "transaction_id"
        const val CURRENCY = "currency"
    }

    companion object {
        @JvmField val EVENTS = mutableListOf<Pair<String, Bundle?>>()
        @JvmField val PROPERTIES = mutableMapOf<String, String?>()
        private val sInstance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context) = sInstance
    }
}
