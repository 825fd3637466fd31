package fr.endofline.citiesweather.helpers.config

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixsadex.android.toulouse.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The favourite cities (code -> name, in the order they were added) and the one on screen. The
 * app's own city is the first favourite until the user removes it.
 */
object FavesHelper {

    private const val KEY_FAVES = "faves"
    private const val KEY_CURRENT = "faves_current"

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    fun getFaves(context: Context?): Map<String, String> {
        val faves = LinkedHashMap<String, String>()
        if (context == null) {
            return faves
        }
        val stored = prefs(context).getString(KEY_FAVES, null)
        if (stored == null) {
            faves[context.getString(R.string.code_ws)] = context.getString(R.string.city_name)
            return faves
        }
        val array = JSONArray(stored)
        for (i in 0 until array.length()) {
            val fave = array.getJSONObject(i)
            faves[fave.getString("code")] = fave.getString("name")
        }
        return faves
    }

    private fun saveFaves(context: Context, faves: Map<String, String>) {
        val array = JSONArray()
        faves.forEach { (code, name) -> array.put(JSONObject().put("code", code).put("name", name)) }
        prefs(context).edit().putString(KEY_FAVES, array.toString()).apply()
    }

    /**
     * Adds (or renames) a favourite and shows it.
     */
    fun addFave(context: Context, code: String, name: String) {
        val faves = LinkedHashMap(getFaves(context))
        faves[code] = name
        saveFaves(context, faves)
        setCurrentCity(context, code)
    }

    /**
     * Removes a favourite. When it was on screen, the first one left takes its place.
     */
    fun removeFave(context: Context, code: String) {
        val faves = LinkedHashMap(getFaves(context))
        faves.remove(code)
        saveFaves(context, faves)
    }

    /**
     * @return the code of the city on screen, or null when no favourite is left
     */
    fun getCurrentCity(context: Context?): String? {
        val faves = getFaves(context)
        val current = context?.let { prefs(it).getString(KEY_CURRENT, null) }
        return if (current != null && faves.containsKey(current)) current else faves.keys.firstOrNull()
    }

    fun setCurrentCity(context: Context, code: String) {
        prefs(context).edit().putString(KEY_CURRENT, code).apply()
    }
}
