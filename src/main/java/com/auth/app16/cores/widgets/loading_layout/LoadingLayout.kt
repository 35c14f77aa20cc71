/*
 * A TextView whose text is replaced by the empty or error message on demand; both messages are set
 * beforehand, and no method here restores the layout text.
 */
package com.auth.app16.cores.widgets.loading_layout

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A list's status line: its layout text (loading) until showEmpty or showError. */
class LoadingLayout(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var errorText: String? = null
    private var mEmptyText: String? = null

    fun setMEmptyText(emptyText: String) {
        mEmptyText = emptyText
    }

    fun showEmpty() {
        // If no empty text was set, this shows null, which a TextView shows as blank.
        text = mEmptyText
    }

    fun showError() {
        text = errorText
    }
}
