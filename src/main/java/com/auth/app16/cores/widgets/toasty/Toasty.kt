/*
 * A Config collects colours through chained setters and writes them to Toasty's shared fields only
 * on apply(); until apply() is called, the fields hold 0.
 */
package com.auth.app16.cores.widgets.toasty

/** Toast style settings; apply() hands the info colours to ToastView. */
object Toasty {
    // Colour resource ids of the toast text and background.
    internal var mInfoTextColor = 0
    internal var mInfoBgColor = 0

    class Config private constructor() {
        private var mTextColor = 0
        private var mBgColor = 0

        // ToastView's toasts have no icon, and the platform queues them.
        fun tintIcon(tint: Boolean) = this
        fun allowQueue(allow: Boolean) = this
        fun setRTL(rtl: Boolean) = this
        fun setInfoTextColor(colorId: Int) = also { mTextColor = colorId }
        fun setInfoBgtColor(colorId: Int) = also { mBgColor = colorId }
        fun apply() {
            // apply copies both values, so a colour never set on this Config resets the shared one
            // to 0.
            mInfoTextColor = mTextColor
            mInfoBgColor = mBgColor
        }

        companion object {
            @JvmStatic
            fun getInstance() = Config()
        }
    }
}
