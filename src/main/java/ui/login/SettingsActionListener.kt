package ui.login

import android.view.View

/**
 * Snackbar action that opens the app's page in the system settings, where a refused permission
 * can be granted.
 */
class SettingsActionListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openAppSettings()
    }
}
