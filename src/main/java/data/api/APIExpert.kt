/*
 * Builds a deferred fetch of a city's expert advice: the returned Callable does nothing until
 * called, then GETs the advice URL, reads the whole body and maps its "graphs" object to
 * AdviceExpert.
 */
package data.api

import android.content.Context
import com.ixsadex.android.datas.WebserviceUrlBuilder
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * The expert API over HTTP: GET the advice URL, read the JSON answer
 * {"graphs": {"currentTemperatureUrl": "...", ...}}.
 */
class APIExpert(private val context: Context) : APIExpertInterface {

    override fun getAdviceExpertManager(city: String): Callable<AdviceExpert> = Callable {
        val url = WebserviceUrlBuilder.getInstance(context).getExpertAdviceUrl(city)
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            parse(JSONObject(body))
        } finally {
            // Runs whether reading or parsing throws, and the exception still reaches the caller,
            // such as subscribe's onError.
            connection.disconnect()
        }
    }

    private fun parse(json: JSONObject): AdviceExpert {
        // A missing "graphs" object throws JSONException and fails the whole call.
        val graphs = json.getJSONObject("graphs")
        // isNull is true for an absent key and for JSON null, so both give null rather than an
        // empty string.
        fun url(name: String): String? = if (graphs.isNull(name)) null else graphs.optString(name)
        return AdviceExpert(
            AdviceExpert.Graphs(
                url("currentTemperatureUrl"), url("minTemperatureUrl"), url("maxTemperatureUrl"),
                url("humidityTemperatureUrl"), url("windTemperatureUrl"), url("windUrl"), url("gustsUrl"),
                url("pressureUrl"), url("pressureDeltaUrl"), url("humidityUrl")
            )
        )
    }
}
