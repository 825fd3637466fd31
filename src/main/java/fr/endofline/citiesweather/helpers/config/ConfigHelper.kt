package fr.endofline.citiesweather.helpers.config

import android.content.Context
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.toulouse.R

/**
 * What the app offers for each city. The app's own city (code_ws) has the expert forecasts and
 * the rain radar page; the other cities have the automatic forecasts only.
 */
class ConfigHelper private constructor(private val context: Context) {

    /**
     * @param code the city's code
     * @param rains the rain radar page, its query already started
     */
    data class Config(val code: String, val rains: String?)

    /**
     * @return the city's configuration, or null for a city without expert forecasts
     */
    fun getConfig(code: String?): Config? {
        if (code == null || code != context.getString(R.string.code_ws)) {
            return null
        }
        return Config(code, WebserviceUrlBuilder.getInstance(context).getRainsUrl(code))
    }

    /** The city has expert forecasts (PrevisionsExpertFragment). */
    fun hasExpert(code: String?): Boolean = getConfig(code) != null

    companion object {
        @JvmStatic
        fun with(context: Context): ConfigHelper = ConfigHelper(context.applicationContext)
    }
}
