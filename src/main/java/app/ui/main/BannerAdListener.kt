/*
 * Keeps the main screen's banner container in step with the ad callbacks: e hides the container
 * and f shows it. After either change, the current forecast fragment recomputes its height so its
 * content fits the space the banner frees or takes.
 */
package app.ui.main

import android.view.View
import android.widget.FrameLayout
import app.forecast.ui.PrevisionsExpertFragment
import app.forecast.ui.PrevisionsFragment
import app.forecast.ui.PrevisionsFragment2
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MainActivity
import tv.recatch.adsmanager.common.GenericAd

class BannerAdListener(private val activity: MainActivity) : GenericAd.a() {

    override fun e(message: String?) {
        activity.findViewById<FrameLayout>(R.id.bannerContainer)?.visibility = View.GONE
        // Fragments of any other type are left as they are; e and f share this same height
        // adjustment.
        activity.getCurrentFragment()?.let {
            when (it) {
                is PrevisionsExpertFragment -> it.adjustDataHeight()
                is PrevisionsFragment -> it.adjustDataHeight()
                is PrevisionsFragment2 -> it.adjustContainerHeight()
            }
        }
    }

    override fun f(view: View?) {
        activity.findViewById<FrameLayout>(R.id.bannerContainer)?.visibility = View.VISIBLE
        activity.getCurrentFragment()?.let {
            when (it) {
                is PrevisionsExpertFragment -> it.adjustDataHeight()
                is PrevisionsFragment -> it.adjustDataHeight()
                is PrevisionsFragment2 -> it.adjustContainerHeight()
            }
        }
    }
}
