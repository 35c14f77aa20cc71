package com.oblarix.sdk.testimony

/** The login screen as its panels see it. */
interface AuthEventProxy {
    /** True on the login screen: panels may prefill saved accounts. */
    fun isAuthLogin(): Boolean
}
