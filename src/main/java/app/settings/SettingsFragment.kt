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
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.DashboardSettingsActivity
import m.t.f_2
import m.t.i_2
import app.lib.helpers.MailHelper

class SettingsFragment : f_2() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // h is set by the base class's onCreate, and this throws if called before it.
        val manager = h ?: throw  RuntimeException("This should be called after super.onCreate.")

        val context = requireContext()
        // manager.e is true only while the preference XML is inflated and bound.
        manager.e = true
        val inflater = i_2(context, manager)
        val xml: XmlResourceParser = context.getResources().getXml(R.xml.prefs)
        var root: Preference
        // The parser is closed even if inflation throws.
        try {
            root = inflater.c(xml, null)
        } finally {
            xml.close()
        }

        // The root of R.xml.prefs must be a PreferenceScreen, or this cast throws.
        val preferenceScreen2: PreferenceScreen = root as PreferenceScreen

        preferenceScreen2.w(manager)

        val editor: SharedPreferences.Editor? = manager.d
        // apply() writes any pending editor changes asynchronously.
        editor?.apply()
        manager.e = false

        var preferenceScreen: PreferenceScreen

        // With a rootKey, only that nested screen is shown. A key that is missing or names a
        // non-screen preference throws IllegalArgumentException.
        if (rootKey != null) {
            val root2: Preference? = preferenceScreen2.Q(rootKey);

            if (root2 !is PreferenceScreen) {
                throw IllegalArgumentException("Preference object with key " + rootKey
                        + " is not a PreferenceScreen");
            }
            preferenceScreen =  root2
        } else {
            preferenceScreen = preferenceScreen2
        }

        val oldScreen = h.g;
        var result = false;
        // The screen is swapped only when it differs, and the old screen gets A() first.
        if (preferenceScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.A();
            }
            h.g = preferenceScreen;
            result = true;
            if (result && preferenceScreen != null) {
                j_2 = true;
                // Message 1 is posted only if none is already pending, so repeated swaps queue a
                // single message.
                if (k && !m_3.hasMessages(1)) {
                    m_3.obtainMessage(1).sendToTarget();
                }
            }
        }

        // The login entries depend on account state, so they are refreshed here and again after
        // logout.
        updateLoginPreferences()


        val version: Preference? = findPreference(getString(R.string.key_preferences_version))
        if (version != null) {
            // The version argument is null when the package lookup fails.
            version.M(getString(R.string.title_preferences_version,
                    try {
                        requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName
                    } catch (ex: PackageManager.NameNotFoundException) {
                        null
                    }
            ))
        }

        val notifications: Preference? = findPreference<Preference>(getString(R.string.key_preferences_notifications))
        notifications?.k = NotificationsPreferenceListener.INSTANCE

        val location: Preference? = findPreference(getString(R.string.key_preferences_location))
        location?.k = SettingsLocationListener(this)


    }

    /**
     * Handles three states. Connected premium shows the validity date. Connected expired opens
     * renewal (kind 0). Not connected opens login (kind 2) and removes the logout entry. The
     * logout click (kind 1) is set only when connected.
     */
    fun updateLoginPreferences() {
        val loginPreference: Preference? = findPreference(getString(R.string.key_pref_login))
        if (loginPreference != null) {
            val logoutPreference: Preference? = findPreference(getString(R.string.key_pref_logout))
            if (SettingsHelper.isConnected(requireActivity())) {
                loginPreference.M(getString(R.string.pref_login_title_connected, SettingsHelper.getLogin(requireActivity())))
                if (SettingsHelper.isPremium(requireActivity())) {
                    loginPreference.L(getString(R.string.pref_login_subtitle_connected, SettingsHelper.getValidityDate(requireActivity())))
                } else {
                    loginPreference.L(getString(R.string.pref_login_subtitle_connected_expired))
                    loginPreference.onPreferenceClickListener = SettingsClickListener(0, this)
                }
                if (logoutPreference != null) {
                    logoutPreference.onPreferenceClickListener = SettingsClickListener(1, this)
                }
            } else {
                loginPreference.M(getString(R.string.pref_login_title_notconnected))
                loginPreference.L(getString(R.string.pref_login_subtitle_notconnected))
                loginPreference.onPreferenceClickListener = SettingsClickListener(2, this)
                if (logoutPreference != null) {
                    // The cast throws if key_pref_login_category does not name a
                    // PreferenceCategory.
                    val category: PreferenceCategory = findPreference<Preference>(getString(R.string.key_pref_login_category)) as PreferenceCategory
                    // Remove the logout entry from the login category
                    synchronized(category) {
                        logoutPreference.P()
                        if (logoutPreference.O === category) {
                            logoutPreference.O = null
                        }
                        // Key bookkeeping and A() run only if the entry was still a child, so
                        // repeated calls skip them.
                        if (category.V.remove(logoutPreference)) {
                            val logoutKey = logoutPreference.r
                            if (logoutKey != null) {
                                category.T.put(logoutKey, logoutPreference.h())
                                category.U.removeCallbacks(category.a0)
                                category.U.post(category.a0)
                            }
                            if (category.Y) {
                                logoutPreference.A()
                            }
                        }
                    }
                    // Runs after the lock is released.
                    category.u()
                }
            }
        }
    }

    /**
     * Every branch falls through to the superclass call, whose result is returned.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key

        if (key == getString(R.string.key_preferences_rate)) {

            val activity = requireActivity()
            val uri = Uri.parse("market://details?id=" + activity.applicationContext.packageName)
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(myAppLinkToMarket)

        } else if (key == getString(R.string.key_preferences_suggest)) {

            MailHelper.sendMail(requireActivity(), getString(R.string.app_mail_contact), null)

        } else if (key == getString(R.string.key_preferences_share)) {

            val context = requireActivity()
            val appId: String = context.packageName
            val share = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$appId")
                putExtra(Intent.EXTRA_SUBJECT, "Une super appli Météo !")
            }
            context.startActivity(share)

        } else if (key == getString(R.string.key_preferences_legacy_home) || key == getString(R.string.key_preferences_rain_forecast)) {

            val preferenceActivity = activity
            // Sets result code 101 for the calling activity; the screen stays open.
            preferenceActivity?.setResult(101)

        } else if (key == getString(R.string.key_preferences_dashboard)) {

            startActivity(Intent(activity, DashboardSettingsActivity::class.java))

        } else if (key == getString(R.string.key_preferences_beta_program)) {

            // Tries the market URI first and falls back to the web store page when no app handles
            // it.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixsadex.android.toulouse")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixsadex.android.toulouse")))
            }

        } else if (key == getString(R.string.key_preferences_rgpd)) {
            (activity?.application as? MeteoApplication)?.showRgpdConsent(requireActivity(), true, SettingsRgpdListener.INSTANCE)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
