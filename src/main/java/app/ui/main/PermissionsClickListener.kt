package app.ui.main

import android.view.View
import ui.login.BaseActivity

/**
 * Snackbar action that opens the app's page in the system settings, where a refused permission
 * can be granted.
 */
class PermissionsClickListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openAppSettings()
    }
}
