/*
 * Handles the account entries of the settings screen, choosing its action from the kind number it
 * was created with. SettingsFragment.updateLoginPreferences creates it with 0 to open the premium
 * extension page, 1 to log out, or 2 to open the login screen. Each kind casts target to
 * SettingsFragment, so target must be that fragment.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.LoginActivity

class SettingsClickListener(private val kind: Int, private val target: Any) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (this.kind) {
            0 -> {

                // A plain VIEW intent carrying the extras that Custom Tabs reads, so a browser
                // that supports them opens the page as a tab with the app's toolbar colour.
                val intent = Intent("android.intent.action.VIEW")
                val colorScheme = (target as SettingsFragment).requireActivity().getColor( R.color.colorPrimary) or -16777216

                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    val sessionExtras = Bundle()
                    // This session extra, even with a null binder, is what marks the intent as a
                    // Custom Tabs request.
                    sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null)
                    intent.putExtras(sessionExtras)
                }

                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                val defaultColors = Bundle().apply {
                    putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorScheme)
                }
                intent.putExtras(defaultColors)
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                val activity = target.requireActivity()
                intent.data = Uri.parse(target.getString(R.string.url_premium_extend))
                activity.startActivity(intent, null)
                return true
            }
            1 -> {
                // After logout, updateLoginPreferences redraws the entries in their logged-out
                // state.
                SettingsHelper.logout((target as SettingsFragment).requireActivity())
                target.updateLoginPreferences()
                return true
            }
            2 -> {
                val intent = Intent((target as SettingsFragment).activity, LoginActivity::class.java)
                // Request code 101 is the one that SettingsFragment.onActivityResult checks for.
                target.startActivityForResult(intent, 101)
                return true
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
