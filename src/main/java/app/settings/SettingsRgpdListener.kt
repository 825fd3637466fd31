package app.settings

import fr.endofline.citiesweather.MeteoApplication

/**
 * Answer of the consent form opened from the settings. MeteoApplication has already stored the
 * choice, so nothing is left to do on this screen.
 */
class SettingsRgpdListener : MeteoApplication.RgpdConsentListener {

    override fun onConsentResult(consentGiven: Boolean) = Unit

    companion object {
        @JvmField
        val INSTANCE = SettingsRgpdListener()
    }
}
