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
        setContentView(R.layout.activity_single)
        setTitle(R.string.shell_dashboard_settings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.master_layout, DashboardFragment(), "cur_frag").commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
