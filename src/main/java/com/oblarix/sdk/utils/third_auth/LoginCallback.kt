/*
 * Adapts the Facebook SDK callback to JsFacebookLoginCallBack. Success yields AuthData, while
 * cancel and error both yield null, so the receiver cannot tell those two apart.
 */
package com.oblarix.sdk.utils.third_auth

import com.auth.app16.cores.utils.otherlogin.AuthData
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginResult

/** Turns LoginManager's result into AuthData (the token's user id, "facebook", the profile name if known). */
class LoginCallback(private val mCallBack: JsFacebookLoginCallBack) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) =
        mCallBack.onLogIn(AuthData(result.accessToken.userId, "facebook", Profile.getCurrentProfile()?.name ?: ""))

    override fun onCancel() = mCallBack.onLogIn(null)

    override fun onError(error: FacebookException) = mCallBack.onLogIn(null)
}
