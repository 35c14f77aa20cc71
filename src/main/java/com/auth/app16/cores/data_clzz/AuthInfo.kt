/*
 * Keeps login state as JSON text in SpUtils' preferences: the current user, the account history
 * and a uuid. Every read parses storage again, so nothing is cached. Saving a user also rewrites
 * the history, and the accounts setter swaps in the stored copy of the logged-in account.
 */
package com.auth.app16.cores.data_clzz

import com.auth.app16.cores.utils.SpUtils
import com.blankj.utilcode.util.GsonUtils

/** The stored login user, the accounts history (latest first) and the device uuid. */
object AuthInfo {
    private const val KEY_USER = "tins_login_user"
    private const val KEY_ACCOUNTS = "tins_accounts"
    private const val KEY_UUID = "tins_uuid"

    @JvmStatic
    fun getLogInUser(): AuthUser? {
        val json = SpUtils.getInstance().getCustomAppProfile(KEY_USER)
        return if (json.isEmpty()) null else GsonUtils.fromJson(json, AuthUser::class.java)
    }

    /** Stores the user and puts it first in the history; null ends the session. */
    @JvmStatic
    fun saveLogInUser(user: AuthUser?) {
        // Logging out stores an empty string rather than removing the key, and getLogInUser reads
        // that back as null.
        SpUtils.getInstance().addCustomAppProfile(KEY_USER, if (user == null) "" else GsonUtils.toJson(user))
        user ?: return
        // Example: with history [B, A], saving a new A gives [A, B]; the old A is removed by
        // userid before the new one goes first.
        accounts = getAccountList().apply {
            removeAll { it.userid == user.userid }
            add(0, user)
        }
    }

    @JvmStatic
    fun isLoginOut() = getLogInUser() == null

    @JvmStatic
    val userid: String?
        get() = getLogInUser()?.userid

    @JvmStatic
    val token: String?
        get() = getLogInUser()?.token

    @JvmStatic
    var uuid: String
        get() = SpUtils.getInstance().getCustomAppProfile(KEY_UUID)
        set(value) = SpUtils.getInstance().addCustomAppProfile(KEY_UUID, value)

    @JvmStatic
    var accounts: MutableList<AuthUser>
        get() = getAccountList()
        // the logged-in account is kept with its latest token
        set(value) = SpUtils.getInstance().addCustomAppProfile(KEY_ACCOUNTS,
            GsonUtils.toJson(value.map { if (it.userid == userid) getLogInUser()!! else it }))

    @JvmStatic
    fun getAccountList(): MutableList<AuthUser> {
        val json = SpUtils.getInstance().getCustomAppProfile(KEY_ACCOUNTS)
        return if (json.isEmpty()) mutableListOf() else GsonUtils.fromJson(json, Array<AuthUser>::class.java).toMutableList()
    }
}
