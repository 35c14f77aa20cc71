/*
 * Sorts saved accounts by converting each one to JSON with Gson and reading info.time, so an
 * account with no info object or no time counts as 0 and comes before every timed one.
 */
package com.oblarix.sdk.testimony.user_account_switch

import com.auth.app16.cores.data_clzz.AuthUser
import com.blankj.utilcode.util.GsonUtils
import org.json.JSONObject

/** Orders saved accounts by the time of their last login ticket (info.time), oldest first. */
class AccountSortComparator : Comparator<AuthUser> {
    override fun compare(a: AuthUser, b: AuthUser) = time(a).compareTo(time(b))

    private fun time(user: AuthUser) = JSONObject(GsonUtils.toJson(user)).optJSONObject("info")?.optLong("time") ?: 0L
}
