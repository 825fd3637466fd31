/*
 * Runnable that takes a list of page titles and builds a RealTimeFragment2's spinner, main pager
 * and indicator pager from them, then calls stopRefreshing. RealTimeFragment2.loadData hands it to
 * the main looper once the graph fetch answers.
 */
package app.realtime

import androidx.viewpager.widget.ViewPager
import com.ixsadex.android.toulouse.R

class PagerUpdateTask(private val fragment: RealTimeFragment2, private val items: List<String>) : Runnable {
    override fun run() {

        fragment.setupSpinner(items)

        (fragment.findCachedView(R.id.realtime_pager) as ViewPager).adapter = fragment.RealTimePagerAdapter(true)

        (fragment.findCachedView(R.id.realtime_pager_indicator) as ViewPager).adapter = fragment.IndicatorPagerAdapter()
        (fragment.findCachedView(R.id.realtime_pager_indicator) as ViewPager).offscreenPageLimit = items.size


        // 0 is the default, meaning newInstance asked for no page; otherwise the first page whose
        // dashboardKey matches is shown, e.g. a match on the third page sets currentItem to 2.
        if(RealTimeFragment2.dashboardKey != 0){
            for (etape in fragment.etapes){
                if(etape.dashboardKey == RealTimeFragment2.dashboardKey){
                    val position = fragment.etapes.indexOf(etape)
                    (fragment.findCachedView(R.id.realtime_pager) as ViewPager).currentItem = position
                    break
                }
            }
        }
        fragment.stopRefreshing()
    }
}
