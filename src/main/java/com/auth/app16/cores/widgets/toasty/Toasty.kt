package com.auth.app16.cores.widgets.toasty

/** Toast style settings. ToastView shows plain Android toasts, so these are accepted and not used. */
object Toasty {
    class Config private constructor() {
        fun tintIcon(tint: Boolean) = this
        fun allowQueue(allow: Boolean) = this
        fun setRTL(rtl: Boolean) = this
        fun setInfoTextColor(colorId: Int) = this
        fun setInfoBgtColor(colorId: Int) = this
        fun apply() {}

        companion object {
            @JvmStatic
            fun getInstance() = Config()
        }
    }
}
