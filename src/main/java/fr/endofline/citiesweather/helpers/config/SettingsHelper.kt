package fr.endofline.citiesweather.helpers.config

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixsadex.android.toulouse.R
import com.ixsadex.villes.BuildConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's account (login and premium validity date) and the app settings that the code reads
 * outside the settings screen. Everything lives in the default SharedPreferences, where the
 * settings screen writes its switches.
 */
object SettingsHelper {

    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_PASSWORD = "user_password"
    private const val KEY_USER_VALIDITY = "user_validity_date"

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Stores a signed-in user and the end of their premium period (ms since epoch, 0 = none).
     */
    fun updateUserData(context: Context, email: String?, password: String?, dateAsLong: Long) {
        prefs(context).edit()
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_USER_PASSWORD, password)
            .putLong(KEY_USER_VALIDITY, dateAsLong)
            .apply()
    }

    fun logout(context: Context) {
        prefs(context).edit()
            .remove(KEY_USER_EMAIL)
            .remove(KEY_USER_PASSWORD)
            .remove(KEY_USER_VALIDITY)
            .apply()
    }

    fun isConnected(context: Context?): Boolean = !getLogin(context).isNullOrEmpty()

    fun getLogin(context: Context?): String? = context?.let { prefs(it).getString(KEY_USER_EMAIL, null) }

    private fun getValidityTime(context: Context?): Long = context?.let { prefs(it).getLong(KEY_USER_VALIDITY, 0L) } ?: 0L

    /**
     * @return the end of the premium period as "dd/MM/yyyy", or null when there is none
     */
    fun getValidityDate(context: Context?): String? {
        val time = getValidityTime(context)
        return if (time > 0) SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(Date(time)) else null
    }

    /**
     * Premium while a signed-in user's validity date is still ahead.
     */
    fun isPremium(context: Context?): Boolean = isConnected(context) && getValidityTime(context) > System.currentTimeMillis()

    /**
     * Ads show in builds made with ads, unless the user is premium.
     */
    fun adsEnabled(context: Context?): Boolean = BuildConfig.ADS_ENABLED && !isPremium(context)

    fun isLocationEnabled(context: Context?): Boolean =
        context?.let { prefs(it).getBoolean(it.getString(R.string.key_preferences_location), true) } ?: false

    fun setLocationEnabled(context: Context?, enabled: Boolean) {
        context?.let { prefs(it).edit().putBoolean(it.getString(R.string.key_preferences_location), enabled).apply() }
    }

    /** The user chose the legacy forecast screen as home. */
    fun isLegacyHome(context: Context?): Boolean =
        context?.let { prefs(it).getBoolean(it.getString(R.string.key_preferences_legacy_home), false) } ?: false
}
