/*
 * Wraps Facebook login behind a lazily created singleton that initializes the Facebook SDK and
 * starts login with profile and email read permissions. Results come back on two paths. One is
 * LoginManager callbacks routed through the shared callbackManager. The other is resultRegister,
 * which launches a delegate activity through the activity result registry and passes back an
 * AuthData read from the returned intent.
 */
package com.oblarix.sdk.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.oblarix.sdk.tingle.AppHolder16

class FaceBookSdkManager private constructor() {

    private var mFaceBookSignInResult: ActivityResultLauncher<String>? = null

    /**
     * The host activity must forward its activity results into this manager for callbacks added
     * through registerCallback to fire.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        FacebookSdk.sdkInitialize(AppHolder16.getContext())
    }

    companion object {
        private const val TAG = "FaceBookSdkManager"

        private var mInstance: FaceBookSdkManager? = null

        /**
         * Builds the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): FaceBookSdkManager {
            if (null != mInstance) {
                return mInstance!!
            }
            mInstance = FaceBookSdkManager()
            return mInstance!!
        }
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack) {
        // Each call adds a new LoginCallback wrapping callBack on the shared LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager, LoginCallback(callBack))
    }

    fun login(context: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(context, listOf("public_profile", "email"));
    }

    fun resultRegister(mContext: Context, result: (AuthData) -> Unit) {
        // Throws ClassCastException unless mContext is an AppCompatActivity.
        val activity = mContext as AppCompatActivity
        // The launcher is registered under the fixed key TAG outside any lifecycle. One left by an
        // attempt that never answered (its activity gone) is unregistered first, so each call
        // registers on this activity with its own result callback.
        unRegister()
        mFaceBookSignInResult = activity.activityResultRegistry.register(
            TAG,
            ResultRegister()
        ) { intent ->
            onResult(intent, result)
        }
        // "user_auth" is the only input createIntent maps to the delegate activity.
        mFaceBookSignInResult?.launch("user_auth")
    }

    private fun unRegister() {
        mFaceBookSignInResult?.unregister()
        mFaceBookSignInResult = null
    }

    private fun onResult(mIntent: Intent?, result: (AuthData) -> Unit) {
        // Unregistering comes before the null check, so even an empty result frees the TAG key.
        unRegister()
        if (null == mIntent) {
            return
        }
        // A missing extra, or one that is not AuthData, means result is never called.
        val accountResult = mIntent.getSerializableExtra("accessToken")
        if (accountResult is AuthData) {
            result(accountResult)
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    private inner class ResultRegister :
        ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return if (input == "user_auth") {
                FaceBookLogInDelegateActivityTinBaseActivity.userAuth(context)
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A cancelled or failed login becomes an empty Intent, which carries no extra, so
            // onResult skips the callback.
            return if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else intent
        }
    }
}
