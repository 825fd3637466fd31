package fr.endofline.citiesweather.helpers.app

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.ixsadex.android.toulouse.R
import java.util.concurrent.TimeUnit

/**
 * Turns the webservice's codes and values into pictos, colours, backgrounds and labels.
 *
 * Weather codes: 1 soleil, 2 peu nuageux, 3 nuageux, 4 couvert, 5 averses, 6 pluie, 7 orage,
 * 8 neige, 9 brouillard. Wind direction codes: 0 variable, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SO, 7 O,
 * 8 NO. Wind force codes: 1 faible, 2 modéré, 3 assez fort, 4 fort. Pollution: 0 to 10.
 * Functions named get*Color / getTextColor* / getBackgroundColor* return colour resources.
 */
object PictoHelper {

    /**
     * @return the picto drawable for a weather code, 0 when there is none
     */
    fun getResPicto(context: Context?, picto: Int): Int {
        return when (picto) {
            1 -> R.drawable.picto_sun
            2 -> R.drawable.picto_sun_cloud
            3, 4 -> R.drawable.picto_cloud
            5, 6 -> R.drawable.picto_rain
            7 -> R.drawable.picto_storm
            8 -> R.drawable.picto_snow
            9 -> R.drawable.picto_fog
            else -> 0
        }
    }

    /**
     * @return the full-screen background for a weather code
     */
    fun getResBackground(context: Context?, picto: Int): Int {
        return when (picto) {
            1, 2 -> R.drawable.bg_sunny
            5, 6, 7 -> R.drawable.bg_rainy
            8 -> R.drawable.bg_snowy
            else -> R.drawable.bg_cloudy
        }
    }

    fun setBackgroundCompat(view: View?, drawable: Drawable?) {
        view?.background = drawable
    }

    // region Temperatures

    private fun temperatureBand(temp: Int): Int {
        return when {
            temp < -5 -> 0
            temp <= 0 -> 1
            temp <= 10 -> 2
            temp <= 20 -> 3
            temp <= 25 -> 4
            temp <= 30 -> 5
            else -> 6
        }
    }

    private val TEMP_TEXT_COLORS = intArrayOf(
        R.color.temp_very_cold_text, R.color.temp_cold_text, R.color.temp_cool_text, R.color.temp_mild_text,
        R.color.temp_warm_text, R.color.temp_hot_text, R.color.temp_very_hot_text
    )

    private val TEMP_BG_COLORS = intArrayOf(
        R.color.temp_very_cold_bg, R.color.temp_cold_bg, R.color.temp_cool_bg, R.color.temp_mild_bg,
        R.color.temp_warm_bg, R.color.temp_hot_bg, R.color.temp_very_hot_bg
    )

    /** "12.7" gives 12; text that is not a number gives null. */
    private fun parseTemperature(temp: String?): Int? = temp?.trim()?.toFloatOrNull()?.toInt()

    fun getTextColorTemperature(temp: Int): Int = TEMP_TEXT_COLORS[temperatureBand(temp)]

    fun getTextColorTemperature(temp: String?): Int =
        parseTemperature(temp)?.let { getTextColorTemperature(it) } ?: R.color.temp_unknown_text

    /** Round badge behind a temperature. */
    fun getPastilleColor(context: Context?, temp: Int): Drawable? =
        tinted(context, R.drawable.helpers_pastille, TEMP_BG_COLORS[temperatureBand(temp)])

    fun getPastilleColor(context: Context?, temp: String?): Drawable? =
        tinted(context, R.drawable.helpers_pastille, parseTemperature(temp)?.let { TEMP_BG_COLORS[temperatureBand(it)] } ?: R.color.temp_unknown_bg)

    /** Rounded rectangle behind a temperature. */
    fun getRoundRectColorTemperature(context: Context?, temp: Int): Drawable? =
        tinted(context, R.drawable.helpers_round_rect, TEMP_BG_COLORS[temperatureBand(temp)])

    /** Text colour for the deviation from the seasonal normal: blue below, grey at, red above. */
    fun getTextColorEcartTemperature(ecart: Int): Int {
        return when {
            ecart < 0 -> R.color.ecart_below_text
            ecart > 0 -> R.color.ecart_above_text
            else -> R.color.ecart_normal_text
        }
    }

    fun getRoundRectColorEcartTemperature(context: Context?, ecart: Int): Drawable? {
        val color = when {
            ecart < 0 -> R.color.ecart_below_bg
            ecart > 0 -> R.color.ecart_above_bg
            else -> R.color.ecart_normal_bg
        }
        return tinted(context, R.drawable.helpers_round_rect, color)
    }

    // endregion

    // region Rain

    /** Rain picto for a rain risk in percent. */
    fun getResPictoPluie(context: Context?, risque: Int): Int {
        return when {
            risque < 20 -> R.drawable.picto_drop_none
            risque < 60 -> R.drawable.picto_drop_light
            else -> R.drawable.picto_drop_heavy
        }
    }

    /** Rain picto for an amount in millimetres. */
    fun getResPictoPluieAuto(context: Context?, mm: Double): Int {
        return when {
            mm <= 0.0 -> R.drawable.picto_drop_none
            mm < 2.0 -> R.drawable.picto_drop_light
            else -> R.drawable.picto_drop_heavy
        }
    }

    // endregion

    // region Wind

    /** Background colour for gusts in km/h (shown from 50 up). */
    fun getBackgroundColorVent(rafales: Int): Int {
        return when {
            rafales >= 100 -> R.color.wind_gust_100
            rafales >= 80 -> R.color.wind_gust_80
            else -> R.color.wind_gust_50
        }
    }

    /** Wind picto for a direction code and a force code (3 and 4 are strong). */
    fun getResPictoVent(context: Context?, direction: Int, force: Int): Int =
        if (force >= 3) R.drawable.picto_wind_strong else R.drawable.picto_wind_light

    /** Wind picto for a direction code and a speed in km/h (40 and up are strong). */
    fun getResPictoVentAuto(context: Context?, ventPicto: Int, ventForce: Int): Int =
        if (ventForce >= 40) R.drawable.picto_wind_strong else R.drawable.picto_wind_light

    fun getLibelleDirectionVent(direction: Int): Int {
        return when (direction) {
            1 -> R.string.wind_dir_n
            2 -> R.string.wind_dir_ne
            3 -> R.string.wind_dir_e
            4 -> R.string.wind_dir_se
            5 -> R.string.wind_dir_s
            6 -> R.string.wind_dir_so
            7 -> R.string.wind_dir_o
            8 -> R.string.wind_dir_no
            else -> R.string.wind_dir_variable
        }
    }

    fun getLibelleForceVent(force: Int): Int {
        return when {
            force >= 4 -> R.string.wind_force_fort
            force == 3 -> R.string.wind_force_assez_fort
            force == 2 -> R.string.wind_force_modere
            else -> R.string.wind_force_faible
        }
    }

    // endregion

    // region Pollution

    private fun pollutionLevel(pollution: Int): Int {
        return when {
            pollution <= 3 -> 0
            pollution <= 5 -> 1
            pollution <= 7 -> 2
            else -> 3
        }
    }

    fun getPastillePollution(context: Context?, pollution: Int): Drawable? {
        val color = intArrayOf(R.color.pollution_good_bg, R.color.pollution_average_bg, R.color.pollution_poor_bg, R.color.pollution_bad_bg)
        return tinted(context, R.drawable.helpers_pastille, color[pollutionLevel(pollution)])
    }

    fun getTextColorPollution(pollution: Int): Int =
        intArrayOf(R.color.pollution_good_text, R.color.pollution_average_text, R.color.pollution_poor_text, R.color.pollution_bad_text)[pollutionLevel(pollution)]

    fun getTextPollution(pollution: Int): Int =
        intArrayOf(R.string.pollution_good, R.string.pollution_average, R.string.pollution_poor, R.string.pollution_bad)[pollutionLevel(pollution)]

    // endregion

    /**
     * Badge behind "à confirmer" (kind 1) or "incertain" (kind 2).
     */
    fun getRoundRectConfirm(context: Context?, kind: Int): Drawable? =
        tinted(context, R.drawable.helpers_round_rect, if (kind == 1) R.color.confirm_bg else R.color.uncertain_bg)

    /**
     * Adds a time parameter that changes every 10 minutes, so image caches reload live graphs
     * that often and no more.
     */
    fun getTimedUrl(url: String): String {
        val bucket = System.currentTimeMillis() / TimeUnit.MINUTES.toMillis(10)
        return url + (if (url.contains('?')) "&" else "?") + "t=" + bucket
    }

    private fun tinted(context: Context?, drawableRes: Int, colorRes: Int): Drawable? {
        if (context == null) {
            return null
        }
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.mutate()
        drawable?.setTint(ContextCompat.getColor(context, colorRes))
        return drawable
    }
}
