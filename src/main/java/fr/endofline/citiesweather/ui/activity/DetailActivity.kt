/*
 * Shows one forecast day's hours through PrevisionAutoDetailFragment. The title is the target
 * city, and the subtitle is the day's date.
 */
package fr.endofline.citiesweather.ui.activity

import android.os.Bundle
import app.forecast.ui.PrevisionAutoDetailFragment
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import ui.login.BaseActivity

/**
 * The hours of the day tapped in the auto forecast list (extra "position": the day).
 */
class DetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The day is read as a plain Serializable and passed on unchanged under "object". It is
        // cast to PrevisionAutoJour only for the subtitle.
        val day = intent.getSerializableExtra("position")
        // Without a targetCityName extra, the title is the app's own city.
        title = intent.getStringExtra("targetCityName") ?: getString(R.string.city_name)
        showSingleFragment(savedInstanceState) {
            PrevisionAutoDetailFragment().apply { arguments = Bundle().apply { putSerializable("object", day) } }
        }
        // When the extra is missing or is not a PrevisionAutoJour, the subtitle is null and
        // nothing shows.
        supportActionBar?.subtitle = (day as? PrevisionAutoJour)?.let { DateUtils.getDate(it.dateIso) }
    }
}
