package fr.endofline.citiesweather

import android.app.Activity
import android.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.ixsadex.android.VolleyApplication
import com.ixsadex.android.toulouse.R
import data.api.apiModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The application: Volley queue (VolleyApplication), the analytics trackers, the GDPR consent and
 * the Koin modules.
 */
class MeteoApplication : VolleyApplication() {

    /**
     * APP_TRACKER: this app's own property. GLOBAL_TRACKER: the property shared by all the cities'
     * apps.
     */
    enum class TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Told of the user's answer to the consent form, once the application has stored it.
     */
    interface RgpdConsentListener {
        fun onConsentResult(consentGiven: Boolean)
    }

    private val trackers = HashMap<TrackerName, Tracker>()

    override fun onCreate() {
        super.onCreate()
        // A new application in the same process (tests) starts a new Koin in place of the old one.
        stopKoin()
        startKoin {
            androidContext(this@MeteoApplication)
            modules(apiModule)
        }
    }

    @Synchronized
    fun getTracker(trackerId: TrackerName): Tracker? = trackers.getOrPut(trackerId) {
        GoogleAnalytics.getInstance(this).newTracker(
            if (trackerId == TrackerName.APP_TRACKER) APP_TRACKING_ID else GLOBAL_TRACKING_ID
        )
    }

    /**
     * Shows the consent form when [force] is set or the user has not answered yet. The answer is
     * stored, then given to [listener].
     */
    fun showRgpdConsent(activity: Activity, force: Boolean, listener: RgpdConsentListener?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (!force && preferences.contains(PREF_RGPD_CONSENT)) {
            return
        }
        val answer = { consentGiven: Boolean ->
            preferences.edit().putBoolean(PREF_RGPD_CONSENT, consentGiven).apply()
            listener?.onConsentResult(consentGiven)
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.rgpd_title)
            .setMessage(R.string.rgpd_message)
            .setPositiveButton(R.string.rgpd_accept) { _, _ -> answer(true) }
            .setNegativeButton(R.string.rgpd_refuse) { _, _ -> answer(false) }
            .show()
    }

    companion object {
        private const val APP_TRACKING_ID = "UA-00000000-1"
        private const val GLOBAL_TRACKING_ID = "UA-00000000-2"
        private const val PREF_RGPD_CONSENT = "rgpd_consent"
    }
}
