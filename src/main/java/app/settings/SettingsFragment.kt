/*
 * Builds the settings screen from R.xml.prefs and wires its entries. Account entries depend on
 * SettingsHelper state and are set up by updateLoginPreferences, which runs at creation, on each
 * resume, and after a logout; a successful login rebuilds the whole screen. Other entries are
 * handled by key in onPreferenceTreeClick, or by listeners set in onCreatePreferences for
 * notifications and location.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.DashboardSettingsActivity
import androidx.preference.PreferenceFragmentCompat
import app.ui.common.lib.android.helper.MailHelper

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs, rootKey)

        updateLoginPreferences()


        // The title is filled with the installed versionName, or with null when the package lookup
        // fails.
        val version: Preference? = findPreference(getString(R.string.key_preferences_version))
        if (version != null) {
            version.title = getString(R.string.title_preferences_version,
                    try {
                        requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName
                    } catch (ex: PackageManager.NameNotFoundException) {
                        null
                    }
            )
        }

        val notifications: Preference? = findPreference<Preference>(getString(R.string.key_preferences_notifications))
        notifications?.onPreferenceClickListener = NotificationsPreferenceListener.INSTANCE

        val location: Preference? = findPreference(getString(R.string.key_preferences_location))
        location?.onPreferenceClickListener = SettingsLocationListener(this)


    }

    /**
     * Puts the account entries in one of three states. Connected and premium shows the validity
     * date. Connected without premium shows the expired text and opens the premium page on click.
     * Not connected opens login on click and removes the logout entry. The logout listener is set
     * only while connected.
     */
    fun updateLoginPreferences() {
        val loginPreference: Preference? = findPreference(getString(R.string.key_pref_login))
        if (loginPreference != null) {
            val logoutPreference: Preference? = findPreference(getString(R.string.key_pref_logout))
            if (SettingsHelper.isConnected(requireActivity())) {
                loginPreference.title = getString(R.string.pref_login_title_connected, SettingsHelper.getLogin(requireActivity()))
                // In the premium branch no click listener is set here, so any listener from an
                // earlier state stays in place.
                if (SettingsHelper.isPremium(requireActivity())) {
                    loginPreference.summary = getString(R.string.pref_login_subtitle_connected, SettingsHelper.getValidityDate(requireActivity()))
                } else {
                    loginPreference.summary = getString(R.string.pref_login_subtitle_connected_expired)
                    loginPreference.onPreferenceClickListener = SettingsClickListener(0, this)
                }
                if (logoutPreference != null) {
                    logoutPreference.onPreferenceClickListener = SettingsClickListener(1, this)
                }
            } else {
                loginPreference.title = getString(R.string.pref_login_title_notconnected)
                loginPreference.summary = getString(R.string.pref_login_subtitle_notconnected)
                loginPreference.onPreferenceClickListener = SettingsClickListener(2, this)
                if (logoutPreference != null) {
                    // Assumes the login category key names a PreferenceCategory in prefs.xml;
                    // otherwise the cast throws.
                    val category: PreferenceCategory = findPreference<Preference>(getString(R.string.key_pref_login_category)) as PreferenceCategory
                    // Remove the logout entry from the login category
                    category.removePreference(logoutPreference)
                }
            }
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key

        // Each key is compared with its string resource. Whichever branch runs, the click then
        // falls through to the superclass at the end.
        if (key == getString(R.string.key_preferences_rate)) {

            val activity = requireActivity()
            // Opens this app's store page, using whatever package it is installed under.
            val uri = Uri.parse("market://details?id=" + activity.applicationContext.packageName)
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            // As for the beta program: the web store page when no app handles the market URI.
            try {
                activity.startActivity(myAppLinkToMarket)
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName)))
            }

        } else if (key == getString(R.string.key_preferences_suggest)) {

            MailHelper.sendMail(requireActivity(), getString(R.string.app_mail_contact), null)

        } else if (key == getString(R.string.key_preferences_share)) {

            val context = requireActivity()
            val appId: String = context.packageName
            // Shares a plain-text store link with a fixed French subject line.
            val share = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$appId")
                putExtra(Intent.EXTRA_SUBJECT, "Une super appli Météo !")
            }
            context.startActivity(share)

        } else if (key == getString(R.string.key_preferences_legacy_home) || key == getString(R.string.key_preferences_rain_forecast)) {

            // Only sets the activity's result code for these two entries; the screen stays open.
            activity?.setResult(101)

        } else if (key == getString(R.string.key_preferences_dashboard)) {

            startActivity(Intent(activity, DashboardSettingsActivity::class.java))

        } else if (key == getString(R.string.key_preferences_beta_program)) {

            try {
                // Unlike the rate entry, this always points at one fixed package id.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixsadex.android.toulouse")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixsadex.android.toulouse")))
            }

        } else if (key == getString(R.string.key_preferences_rgpd)) {
            (activity?.application as? MeteoApplication)?.showRgpdConsent(requireActivity(), true, SettingsRgpdListener.INSTANCE)
        }
        return super.onPreferenceTreeClick(preference)
    }

    // The login screen started from here returns to this screen, so the entries are redrawn for
    // the new account state.
    override fun onResume() {
        super.onResume()
        // Also covers coming back from the premium page opened from the login entry.
        updateLoginPreferences()
        // a permission answer may have stored the location setting while this screen was paused
        findPreference<TwoStatePreference>(getString(R.string.key_preferences_location))?.isChecked = SettingsHelper.isLocationEnabled(requireActivity())
    }

    // A login (result 102) builds the entries anew: the logout entry was removed while not connected.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code together with this result code counts as a login.
        if (requestCode == 101 && resultCode == 102) {
            onCreatePreferences(null, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
