// Stand-in for xUtils3's ImageOptions: placeholder ids and fade-in of a load.
package com.auth.app16.libls.xutils.image

/**
 * Keeps only fade-in and the two placeholder ids, whereas xUtils3's ImageOptions also carries
 * size, crop, radius and memory-cache options.
 */
class ImageOptions private constructor(val fadeIn: Boolean, val loadingDrawableId: Int, val failureDrawableId: Int) {
    class Builder {
        private var mFadeIn = false
        private var mLoading = 0
        private var mFailure = 0
        fun setFadeIn(fadeIn: Boolean) = apply { mFadeIn = fadeIn }
        fun setLoadingDrawableId(id: Int) = apply { mLoading = id }
        fun setFailureDrawableId(id: Int) = apply { mFailure = id }
        fun build() = ImageOptions(mFadeIn, mLoading, mFailure)
    }
}
