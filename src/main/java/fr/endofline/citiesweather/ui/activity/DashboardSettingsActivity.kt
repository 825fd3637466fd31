/*
 * Opens the choice of dashboard items: it sets the screen title, then hands BaseActivity's
 * showSingleFragment the saved state and a factory for DashboardFragment.
 */
package fr.endofline.citiesweather.ui.activity

import android.os.Bundle
import app.dashboard.DashboardFragment
import com.ixsadex.android.toulouse.R
import ui.login.BaseActivity

/**
 * The choice of the home dashboard's items (DashboardFragment).
 */
class DashboardSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.shell_dashboard_settings_title)
        showSingleFragment(savedInstanceState) { DashboardFragment() }
    }
}
