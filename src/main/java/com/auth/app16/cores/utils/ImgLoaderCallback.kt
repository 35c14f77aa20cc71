/*
 * Listener types for the image loaders: one reports only success or error, the other also passes
 * the loaded drawable.
 */
package com.auth.app16.cores.utils

import android.graphics.drawable.Drawable

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(e: Exception)
}

interface ImgLoaderSizeCallback {
    fun onSuccess(drawable: Drawable?)
    fun onError(e: Exception)
}
