/*
 * Started through entry from an activity or the application, it puts a PresentPackFragment in the
 * content frame.
 */
package com.oblarix.sdk.gift_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.auth.app16.cores.TinBaseActivity
import com.oblarix.sdk.gift_in.sub_page.bag.PresentPackFragment
import com.oblarix.sdk.tingle.AppHolder16

/** The gift centre (also the user centre): hosts the gift page. */
class PresentPackActivity : TinBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start, so after recreation the fragment restored by the
        // fragment manager is kept instead of being replaced by a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PresentPackFragment.newInstance()).commit()
        }
    }

    companion object {
        /** A null context (no top activity) starts it from the application. */
        @JvmStatic
        fun entry(context: Context?) {
            val c = context ?: AppHolder16.getContext()
            val intent = Intent(c, PresentPackActivity::class.java)
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
            // throws.
            if (c !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            c.startActivity(intent)
        }
    }
}
