/*
 * Fills the real-time pager with webcam pages read from two resource arrays. loadData clears
 * etapes and adds one page per URL, titled from the same index. In the same call it sets the
 * spinner, the main pager and the indicator pager, then stops refreshing; there is no network
 * step. findCachedView and its cache work as in RealTimeFragment2.
 */
package app.realtime

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ixsadex.android.datas.bean.tempsReel.EtapeSimple
import com.ixsadex.android.toulouse.R

class WebcamFragment : RealTimeFragment() {

    /**
     * Map from resource id to found view, created lazily and emptied in onDestroyView through
     * clearViews.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun loadData() {
        // A refresh builds the pages again.
        etapes.clear()
        val uris = resources.getStringArray(R.array.webcams_urls)
        val titres = resources.getStringArray(R.array.webcams_titles)

        // webcams_titles is read at each URL index, so it needs at least as many entries as
        // webcams_urls.
        uris.indices.forEach {
            etapes.add(EtapeSimple(titres[it], "", uris[it]))
        }

        // Only pages with a non-null newUrlGraphique are named in the spinner and counted for the
        // indicator's offscreen limit.
        setupSpinner(etapes.filter { etape -> etape.newUrlGraphique != null }.map { etape -> etape.titreString })

        (findCachedView(R.id.realtime_pager) as ViewPager).adapter = RealTimePagerAdapter()

        (findCachedView(R.id.realtime_pager_indicator) as ViewPager).adapter = IndicatorPagerAdapter()
        (findCachedView(R.id.realtime_pager_indicator) as ViewPager).offscreenPageLimit = etapes.filter { etape -> etape.newUrlGraphique != null }.size

        stopRefreshing()
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    /**
     * Returns null without caching while there is no view; a null lookup result is retried on the
     * next call.
     */
    override fun <T : View?> findCachedView(resId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![resId]
        if (cachedView == null) {
            val rootView = view ?: return null as T
            cachedView = rootView.findViewById(resId)
            viewCache!![resId] = cachedView
        }

        return cachedView as T
    }

}
