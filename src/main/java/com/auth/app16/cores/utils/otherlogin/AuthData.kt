/*
 * An immutable holder of a third-party account; being Serializable, it can be put in an Intent or
 * Bundle, and the getters only return the constructor values.
 */
package com.auth.app16.cores.utils.otherlogin

import java.io.Serializable

/** A third-party account: its id at the service, the service ("google", "facebook", …) and nickname. */
class AuthData(private val mOpenID: String, private val mType: String, private val mNickName: String) : Serializable {
    fun getMOpenID() = mOpenID
    fun getMType() = mType
    fun getMNickName() = mNickName
}
