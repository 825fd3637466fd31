package com.ixsadex.android

import android.app.Application
import android.graphics.Bitmap
import android.util.LruCache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

/**
 * The application holds the one Volley request queue and the image loader built on it.
 */
open class VolleyApplication : Application() {

    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    val imageLoader: ImageLoader by lazy { ImageLoader(requestQueue, BitmapCache()) }

    // Decoded images kept in memory, up to an eighth of the heap (in KB).
    private class BitmapCache : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()), ImageLoader.ImageCache {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024

        override fun getBitmap(url: String): Bitmap? = get(url)

        override fun putBitmap(url: String, bitmap: Bitmap) {
            put(url, bitmap)
        }
    }
}
