package fr.endofline.citiesweather.helpers.network

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import fr.endofline.citiesweather.data.network.model.APIMap
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The city's weather bulletin and the maps of the coming days, from one JSON feed:
 * {"dateIso": "...", "html": "...", "maps": [{"date", "firstTabUrl", "secondTabUrl", "thirdTabUrl"}]}.
 */
object BulletinHelper : DataHelper() {

    private const val KEY_HTML = "bulletin_html"
    private const val KEY_DATE = "bulletin_date"
    private const val KEY_MAPS = "bulletin_maps"

    // the first look at the bulletin in a run fetches it, unless MainActivity's start already did
    private var updated = false

    /**
     * Fetches the bulletin and maps, stores them and tells the listeners (also when it fails, so
     * they stop waiting and show what is stored).
     */
    fun updateBulletin(context: Context) {
        updated = true
        val url = WebserviceUrlBuilder.getInstance(context).getBulletinUrl(context.getString(R.string.code_ws))
        addRequest(context, JsonObjectRequest(url, null, Response.Listener<JSONObject> { json ->
            prefs(context).edit()
                .putString(KEY_HTML, json.optString("html"))
                .putString(KEY_DATE, json.optString("dateIso"))
                .putString(KEY_MAPS, (json.optJSONArray("maps") ?: JSONArray()).toString())
                .apply()
            notifyDataChanged()
        }, Response.ErrorListener { notifyDataChanged() }))
    }

    /** The bulletin body (HTML). */
    fun getDataBulletin(context: Context?): String? = context?.let { prefs(it).getString(KEY_HTML, null) }

    /** The ISO date of the stored bulletin; the first call in a run also starts updateBulletin. */
    fun getDateISOBulletin(context: Context?): String? = context?.let {
        if (!updated) {
            updateBulletin(it.applicationContext)
        }
        prefs(it).getString(KEY_DATE, null)
    }

    /** The date of the stored bulletin as shown: "14/05/2024 à 06:00". */
    fun getFormattedDateBulletin(context: Context?): String? =
        DateUtils.getDay(getDateISOBulletin(context))?.let { SimpleDateFormat("dd/MM/yyyy 'à' HH:mm", Locale.FRENCH).format(it) }

    /** The maps of the stored bulletin, one per day; empty before the first fetch. */
    fun getListMaps(context: Context?): List<APIMap> {
        val stored = context?.let { prefs(it).getString(KEY_MAPS, null) } ?: return emptyList()
        val array = JSONArray(stored)
        return (0 until array.length()).map { i ->
            val map = array.getJSONObject(i)
            APIMap(map.optStringOrNull("date"), map.optStringOrNull("firstTabUrl"), map.optStringOrNull("secondTabUrl"), map.optStringOrNull("thirdTabUrl"))
        }
    }

    private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
}
