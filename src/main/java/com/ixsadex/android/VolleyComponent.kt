package com.ixsadex.android

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader

/**
 * Something that sends Volley requests and loads network images through the application's queue.
 */
interface VolleyComponent {
    fun addRequest(request: Request<*>)

    val requestQueue: RequestQueue?

    val imageLoader: ImageLoader?
}
