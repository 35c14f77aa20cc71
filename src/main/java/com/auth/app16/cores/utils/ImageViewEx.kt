/*
 * Kotlin extensions that load a remote image into a possibly null ImageView through the bundled
 * image loader. Each returns early on an empty url, builds fade-in options, binds the url to the
 * view and passes success or error to an optional callback. When a bind is cancelled, it falls
 * back to a plain drawable load. The placeholder netUrl adds loading and failure images, netUrlV2
 * hands the drawable to its callback, and netVideoUrl reports nothing.
 */
package com.auth.app16.cores.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.auth.app16.libls.xutils.common.Callback
import com.auth.app16.libls.xutils.image.ImageOptions
import com.auth.app16.libls.xutils.x

/**
 * An empty url shows the placeholder at once. Otherwise the same placeholder serves as both the
 * loading and the failure image.
 */
fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback? = null) {
    // With an empty url, both the loader and the callback are skipped.
    if (url.isEmpty()) {
        this?.setImageResource(placeHolder)
        return
    }
    val mOptions = url.onImageOptions()
            .setFailureDrawableId(placeHolder)
            .setLoadingDrawableId(placeHolder)
            .build()
    // The onSuccess below ignores the drawable and leaves the view alone; it only tells the
    // callback.
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {

            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            // Only the message is passed on, so the original exception type and stack are dropped.
            // A null ex yields an Exception with a null message.
            callback?.onError(Exception(ex?.message))

        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            // If the bind is cancelled, the image is fetched again without binding, and the
            // callback is never told the outcome.
            this@netUrl.loadDrawable(url, mOptions)
        }

        override fun onFinished() {

        }

    })
}

/**
 * Errors and cancellation here are ignored. On a null receiver the drawable is still fetched but
 * never shown.
 */
private fun ImageView?.loadDrawable(url: String, options: ImageOptions) {
    // loadDrawable gives the drawable to the onSuccess below, which sets it on the view itself.
    x.image().loadDrawable(url, options, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {
            // This forces CENTER_CROP on the view, overriding any scaleType set in the layout.
            this@loadDrawable?.scaleType = ImageView.ScaleType.CENTER_CROP
            this@loadDrawable?.setImageDrawable(result)
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
        }

        override fun onFinished() {
        }
    })
}

/**
 * There is no placeholder or callback, and an empty url leaves the current image untouched.
 */
fun ImageView?.netVideoUrl(url: String) {
    if (url.isEmpty()) {
        return
    }

    val mOptions = url.onImageOptions()
            .build()
    // Success and error are both silent here; only a cancelled bind does anything, by retrying
    // through loadDrawable.
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {

        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            this@netVideoUrl.loadDrawable(url, mOptions)
        }

        override fun onFinished() {

        }

    })
}

/**
 * Loads with the default options only, so there is no placeholder. An empty url returns without
 * touching the view or calling the callback.
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }

    val mOptions = url.onImageOptions()
            .build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))

        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            this@netUrlNor.loadDrawable(url, mOptions)
        }

        override fun onFinished() {

        }

    })
}


/**
 * Unlike netUrlNor, it hands the loaded Drawable, which may be null, to an ImgLoaderSizeCallback.
 */
fun ImageView?.netUrlV2(url: String, callback: ImgLoaderSizeCallback? = null) {
    if (url.isEmpty()) {
        return
    }

    val mOptions = url.onImageOptions()
            .build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess(result)
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))

        }

        // This fallback passes the drawable only to the callback and never sets it on the view.
        // Its errors are not reported.
        override fun onCancelled(cex: Callback.CancelledException?) {
            //bind 被取消时改用 loadDrawable 加载
            x.image().loadDrawable(url, mOptions, object : Callback.CommonCallback<Drawable> {
                override fun onSuccess(result: Drawable?) {
                    // Reported through the same onSuccess as a bound load, so the caller cannot
                    // tell which path produced the drawable.
                    callback?.onSuccess(result)

                }

                override fun onCancelled(cex: Callback.CancelledException?) {
                }

                override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                }

                override fun onFinished() {
                }
            })
        }

        override fun onFinished() {

        }

    })
}

/**
 * This overload takes no placeholder. Kotlin chooses between the two netUrl overloads by argument
 * types: netUrl(u) and netUrl(u, cb) land here, while netUrl(u, id) lands on the placeholder
 * version.
 */
fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }

    val mOptions = url.onImageOptions()
            .build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))

        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            this@netUrl.loadDrawable(url, mOptions)
        }

        override fun onFinished() {

        }

    })
}

private fun String.onImageOptions(): ImageOptions.Builder {
    // Every loader in this file starts from these fade-in options.
    return ImageOptions.Builder().setFadeIn(true)
}
