package fr.endofline.citiesweather.helpers.config

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixsadex.android.toulouse.R

/**
 * The items of the home dashboard: an ordered list of keys (values of R.array.dashboard_keys)
 * kept in the default SharedPreferences.
 */
object DashboardHelper {

    private const val KEY_ITEMS = "dashboard_items"
    private const val SEPARATOR = ","

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Before the user picks, the dashboard holds the local items: rain tracking, temperatures,
     * webcam, photos and bulletin, in the order of R.array.dashboard_keys.
     */
    private fun getDefaultItems(context: Context): List<String> {
        val defaults = listOf(
            R.string.dashboard_key_suivi_pluies,
            R.string.dashboard_key_temperatures,
            R.string.dashboard_key_webcam,
            R.string.dashboard_key_photos,
            R.string.dashboard_key_bulletin
        ).map { context.getString(it) }
        return context.resources.getStringArray(R.array.dashboard_keys).filter { it in defaults }
    }

    fun getItems(context: Context?): List<String> {
        if (context == null) {
            return emptyList()
        }
        val stored = prefs(context).getString(KEY_ITEMS, null) ?: return getDefaultItems(context)
        return stored.split(SEPARATOR).filter { it.isNotEmpty() }
    }

    private fun saveItems(context: Context, items: List<String>) {
        prefs(context).edit().putString(KEY_ITEMS, items.joinToString(SEPARATOR)).apply()
    }

    fun isEnabled(context: Context?, key: String): Boolean = getItems(context).contains(key)

    /** Adds the item at the end of the dashboard. */
    fun appendItem(context: Context, key: String) {
        val items = getItems(context).toMutableList()
        if (!items.contains(key)) {
            items.add(key)
            saveItems(context, items)
        }
    }

    fun removeItem(context: Context, key: String) {
        val items = getItems(context).toMutableList()
        if (items.remove(key)) {
            saveItems(context, items)
        }
    }

    /** Moves the item at position from to position to, shifting those between. */
    fun moveItem(context: Context, from: Int, to: Int) {
        val items = getItems(context).toMutableList()
        if (from in items.indices && to in items.indices) {
            items.add(to, items.removeAt(from))
            saveItems(context, items)
        }
    }
}
