/*
 * Switches a FrameLayout between its own children and one full-size, centred status TextView;
 * every switch goes through show.
 */
package com.auth.app16.cores.widgets.statelayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.oblarix.sdk.R

/** Shows its children (content), or a status line in their place (loading, error). */
class StateLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val mState = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.DKGRAY)
    }
    private var mErrorText = context.getString(R.string.tingle_data_exception)

    fun setErrorTextEx(errorText: String) {
        mErrorText = errorText
    }

    fun showLoading() = show(context.getString(R.string.tingle_gift_loading))

    fun showError() = show(mErrorText)

    fun showContent() = show(null)

    private fun show(state: String?) {
        // The status view is added on first use, after any children from the layout, so the loop
        // below finds it by identity rather than by index.
        if (mState.parent == null) addView(mState, LayoutParams(-1, -1))
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            // A child is visible exactly when it is the status view and there is a message, or
            // another child and there is none; showContent, for example, hides the status view and
            // shows the rest.
            v.visibility = if ((v == mState) == (state != null)) VISIBLE else INVISIBLE
        }
        mState.text = state
    }
}
