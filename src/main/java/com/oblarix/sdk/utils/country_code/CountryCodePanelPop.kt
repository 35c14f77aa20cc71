/*
 * A centred popup that lists every country from CountryUtils as a text row and marks the current
 * one with a check. The setters must be called before the popup is created: onCreate reads the
 * anchor height and the current country only once, and getMaxWidth reads the width.
 */
package com.oblarix.sdk.utils.country_code

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.oblarix.sdk.R

/** Country-code picker: a tap on a country hands it to the callback and closes. */
class CountryCodePanelPop(context: Context) : CenterPopupView(context) {
    private var mW = 0
    private var mAnchorHeight = 0
    private var mCurrent: CountryCodingV2? = null
    private var mCallback: ((CountryCodingV2) -> Unit)? = null

    fun setW(w: Int) {
        mW = w
    }

    fun setMCurrentCountryCode(current: CountryCodingV2) {
        mCurrent = current
    }

    fun setAnchorHeight(height: Int) {
        mAnchorHeight = height
    }

    fun setCallback(callback: (CountryCodingV2) -> Unit) {
        mCallback = callback
    }

    override fun getImplLayoutId() = R.layout.tingle_country_code_pop

    /**
     * A width of zero or less falls back to the popup's default maximum.
     */
    override fun getMaxWidth() = if (mW > 0) mW else super.getMaxWidth()

    override fun onCreate() {
        super.onCreate()
        val list = findViewById<LinearLayout>(R.id.mList)
        // The list is at least as tall as the anchor given through setAnchorHeight.
        list.minimumHeight = mAnchorHeight
        for (c in CountryUtils.countries()) {
            list.addView(TextView(context).apply {
                // Countries match by region code, so with current region HK only the row for +852
                // ends in the check mark.
                text = "${c.name} ${c.onCode}" + if (c.code == mCurrent?.code) " ✓" else ""
                // These padding values are raw pixels, not dp.
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    mCallback?.invoke(c)
                    dismiss()
                }
            })
        }
    }
}
