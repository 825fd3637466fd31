package fr.endofline.citiesweather.helpers.network

import android.content.Context
import com.android.volley.Response
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.GraphesStation
import com.ixsadex.android.datas.parser.GraphesStationParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R

/**
 * The city weather station's webcam image and temperature graph, shown on the dashboard.
 */
object StationHelper : DataHelper() {

    private const val KEY_WEBCAM = "station_webcam"
    private const val KEY_TEMPERATURE = "station_temperature"

    private var updated = false

    /**
     * Fetches the station's graphs and stores the webcam and 24h temperature URLs.
     */
    fun updateStation(context: Context) {
        updated = true
        val url = WebserviceUrlBuilder.getInstance(context).getGraphesStationUrl() + context.getString(R.string.code_ws)
        addRequest(context, XMLGenericRequest(url, GraphesStationParser(), object : XMLGenericRequest.CustomListener<GraphesStation> {
            override fun onResponse(response: GraphesStation?) {
                if (response != null) {
                    prefs(context).edit()
                        .putString(KEY_WEBCAM, response.urlWebcam)
                        .putString(KEY_TEMPERATURE, response.urlTemperatureDay)
                        .apply()
                    notifyDataChanged()
                }
            }

            override fun onResponseUpdate(response: GraphesStation?) {
                onResponse(response)
            }
        }, Response.ErrorListener { }))
    }

    private fun getStored(context: Context?, key: String): String? {
        if (context == null) {
            return null
        }
        if (!updated) {
            updateStation(context)
        }
        return prefs(context).getString(key, null)
    }

    /** The stored webcam image URL; the first call in a run fetches the station's graphs. */
    fun getUrlWebcam(context: Context?): String? = getStored(context, KEY_WEBCAM)

    /** The stored 24h temperature graph URL; the first call in a run fetches the station's graphs. */
    fun getUrlTemperature(context: Context?): String? = getStored(context, KEY_TEMPERATURE)
}
