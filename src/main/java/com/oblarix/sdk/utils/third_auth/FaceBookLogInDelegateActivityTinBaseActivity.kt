/*
 * This activity exists for one log-in. onCreate registers a callback on the shared
 * FaceBookSdkManager and starts the log-in. onActivityResult forwards the returned result to that
 * manager's callbackManager, which fires the callback and so finishes the activity.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.auth.app16.cores.TinBaseActivity

/** Runs one Facebook log-in; replies RESULT_OK with the AuthData under "accessToken", or cancelled. */
class FaceBookLogInDelegateActivityTinBaseActivity : TinBaseActivity() {
    companion object {
        @JvmStatic
        fun userAuth(context: Context) = Intent(context, FaceBookLogInDelegateActivityTinBaseActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = FaceBookSdkManager.getInstance()
        manager.registerCallback { data ->
            if (data != null) setResult(RESULT_OK, Intent().putExtra("accessToken", data))
            finish()
        }
        manager.login(this)
    }

    @Deprecated("LoginManager reports through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
