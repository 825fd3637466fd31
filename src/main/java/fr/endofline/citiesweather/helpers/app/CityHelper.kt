package fr.endofline.citiesweather.helpers.app

import android.content.Context
import com.ixsadex.android.toulouse.R
import java.util.Locale

/**
 * What kind of city app this build is. Each build sets the app_* bools in its resources.
 */
object CityHelper {

    /**
     * True when the app is an English one and the device speaks English: then French-only texts
     * (saint's day, commentaries, trends) are hidden.
     */
    fun isEnglishAppAndDevice(context: Context?): Boolean {
        return context != null && context.resources.getBoolean(R.bool.app_english) &&
                Locale.getDefault().language == Locale.ENGLISH.language
    }

    /** A city outside France: the French maps do not apply. */
    fun isForeignApp(context: Context?): Boolean = context?.resources?.getBoolean(R.bool.app_foreign) ?: false

    /** The multi-city app, whose photos come from every city. */
    fun isGenericApp(context: Context?): Boolean = context?.resources?.getBoolean(R.bool.app_generic) ?: false
}
