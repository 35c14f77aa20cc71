// Stand-in for xUtils3's ImageManager: fetches a URL on a background thread and shows the bitmap.
package com.auth.app16.libls.xutils.image

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import com.auth.app16.libls.xutils.common.Callback
import com.auth.app16.libls.xutils.x
import java.io.IOException
import java.net.URL
import java.util.WeakHashMap
import kotlin.concurrent.thread

class ImageManager internal constructor() {
    private val mHandler = Handler(Looper.getMainLooper())
    // The latest load of each view; an older one that finishes later is cancelled.
    private val mBinds = WeakHashMap<ImageView, Any>()

    fun bind(view: ImageView?, url: String, options: ImageOptions, callback: Callback.CommonCallback<Drawable>) {
        val token = Any()
        view?.let {
            mBinds[it] = token
            if (options.loadingDrawableId != 0) it.setImageResource(options.loadingDrawableId)
        }
        if (x.Ext.mDebug) Log.d("xutils", "load $url")
        // Every load fetches the URL again on a new thread with no cache, whereas xUtils3 keeps
        // decoded bitmaps in memory and files on disk.
        thread {
            val result = runCatching {
                URL(url).openConnection().apply { connectTimeout = 15000; readTimeout = 15000 }
                    .getInputStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("not an image: $url")
            }
            mHandler.post {
                when {
                    view != null && mBinds[view] !== token -> callback.onCancelled(Callback.CancelledException("rebound: $url"))
                    result.isSuccess -> {
                        val drawable = BitmapDrawable((view?.context ?: x.Ext.mApp)?.resources ?: Resources.getSystem(), result.getOrThrow())
                        view?.setImageDrawable(drawable)
                        if (options.fadeIn) view?.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
                        callback.onSuccess(drawable)
                    }
                    else -> {
                        if (options.failureDrawableId != 0) view?.setImageResource(options.failureDrawableId)
                        callback.onError(result.exceptionOrNull(), false)
                    }
                }
                callback.onFinished()
            }
        }
    }

    fun loadDrawable(url: String, options: ImageOptions, callback: Callback.CommonCallback<Drawable>) = bind(null, url, options, callback)
}
