package fr.endofline.citiesweather.helpers.network

import android.content.Context
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.ixsadex.android.datas.WebserviceUrlBuilder

/**
 * The rain forecast map of a city: an image at the webservice. An update fetches it; once it is
 * there, its address is stored with the time of the fetch, so the WebView that shows it loads the
 * new map instead of a cached one.
 */
object ForecastHelper : DataHelper() {

    private const val KEY_MAP = "rain_forecast_map_"

    private var request: Request<*>? = null

    /**
     * Fetches the city's rain forecast map, stores its address and tells the listeners.
     */
    fun updateData(context: Context, code: String) {
        cancelUpdateData()
        val appContext = context.applicationContext
        val url = WebserviceUrlBuilder.getInstance(context).getRainForecastUrl(code)
        request = BytesRequest(url, Response.Listener {
            request = null
            val timedUrl = url + (if (url.contains('?')) "&" else "?") + "t=" + System.currentTimeMillis()
            prefs(appContext).edit().putString(KEY_MAP + code, timedUrl).apply()
            notifyDataChanged()
        }, Response.ErrorListener {
            request = null
        }).also { addRequest(appContext, it) }
    }

    fun cancelUpdateData() {
        request?.cancel()
        request = null
    }

    /**
     * @return the address of the last fetched map, or the map's address at the webservice before
     * the first fetch
     */
    fun getRainForecastMap(activity: Context?, code: String): String {
        val context = activity ?: return ""
        return prefs(context).getString(KEY_MAP + code, null) ?: WebserviceUrlBuilder.getInstance(context).getRainForecastUrl(code)
    }

    /** A GET whose answer is the raw body. */
    private class BytesRequest(
        url: String,
        private val listener: Response.Listener<ByteArray>,
        errorListener: Response.ErrorListener
    ) : Request<ByteArray>(Method.GET, url, errorListener) {

        override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> =
            Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))

        override fun deliverResponse(response: ByteArray) {
            listener.onResponse(response)
        }
    }
}
