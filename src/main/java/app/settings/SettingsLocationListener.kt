package app.settings

import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import ui.login.BaseActivity

/**
 * The location switch has already flipped when this runs. Switched on, it asks for the location
 * permission, whose answer saves the setting; switched off, it saves the setting at once.
 */
class SettingsLocationListener(private val fragment: SettingsFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val activity = fragment.activity as? BaseActivity ?: return false
        if ((preference as TwoStatePreference).isChecked) {
            activity.onLocationYes()
        } else {
            activity.onLocationNo()
        }
        return true
    }
}
