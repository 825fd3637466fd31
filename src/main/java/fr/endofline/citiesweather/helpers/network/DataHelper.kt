package fr.endofline.citiesweather.helpers.network

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.ixsadex.android.VolleyApplication

/**
 * Base of the helpers that fetch data from the webservice, keep the last answer in
 * SharedPreferences and tell their listeners when it changed.
 */
abstract class DataHelper {

    interface DataChangedListener {
        fun onDataChanged(helper: DataHelper)
    }

    private val listeners = ArrayList<DataChangedListener>()

    fun addListener(listener: DataChangedListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: DataChangedListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Tells every listener, on the main thread, that this helper's data changed.
     */
    protected fun notifyDataChanged() {
        Handler(Looper.getMainLooper()).post {
            val current = synchronized(listeners) { ArrayList(listeners) }
            current.forEach { it.onDataChanged(this) }
        }
    }

    protected fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Queues the request on the application's Volley queue.
     */
    protected fun addRequest(context: Context, request: Request<*>) {
        request.tag = this
        getRequestQueue(context).add(request)
    }

    companion object {
        private const val PREFS_NAME = "data_helpers"

        private var fallbackQueue: RequestQueue? = null

        @Synchronized
        private fun getRequestQueue(context: Context): RequestQueue {
            return (context.applicationContext as? VolleyApplication)?.requestQueue
                ?: fallbackQueue ?: Volley.newRequestQueue(context.applicationContext).also { fallbackQueue = it }
        }
    }
}
