/*
 * Shows the bulletin's maps in a swipeable pager, paired with a second pager that works as a strip
 * of date indicators, while the tabs choose which of each map's three image URLs is shown.
 * loadData asks BulletinHelper for a new bulletin, and because the fragment is a listener only
 * between onStart and onStop, the answer comes back through onDataChanged into updateMaps.
 * updateMaps rebuilds both adapters only when the bulletin's date has changed, then stops the
 * refresh spinner. Each pager's listener sets the other's current item, and currentPage is the
 * state they share: the indicator adapter reads it to choose each item's alpha.
 */
package app.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.refresh.RefreshFragment
import com.google.android.material.tabs.TabLayout
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import fr.endofline.citiesweather.data.network.model.APIMap
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.helpers.network.BulletinHelper
import fr.endofline.citiesweather.helpers.network.DataHelper
import kotlinx.android.synthetic.main.fragment_map.view.*
import kotlinx.android.synthetic.main.fragment_maps.*
import kotlinx.android.synthetic.main.item_pager_indicator_maps.view.*
import java.util.Calendar

class MapsFragment : RefreshFragment(), DataHelper.DataChangedListener {

    companion object {
        /**
         * First page index; a tab change and a new bulletin both reset currentPage to it.
         */
        const val DEFAULT_POSITION = 0
    }

    /**
     * Selected tab index; instantiateItem maps 0, 1 and 2 to the first, second and third URL and
     * falls back to the first for any other value.
     */
    var mapType = 0
    /**
     * Written by both pager listeners and read by IndicatorPagerAdapter, which draws this page at
     * full alpha and all others at 0.2.
     */
    var currentPage = DEFAULT_POSITION
    /**
     * Starts null, so the first updateMaps builds adapters whenever the helper returns a non-null
     * date.
     */
    var lastBulletinDate: String? = null

    /**
     * Kept in a field so onStop removes the same instance that onStart added.
     */
    var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Created lazily by findCachedView and emptied by clearViews.
     */
    var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_maps
    }

    override fun logVisibility() {
        super.logVisibility()
        // Screen path has the form "Maps/<type>/<page>", so tab 1 on page 3 gives "Maps/1/3".
        navigateToPage("Maps/" + mapType + "/" + currentPage)
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun loadData() {
        // The spinner stays on until updateMaps calls stopRefreshing.
        refreshLayout?.isRefreshing = true
        context?.applicationContext?.let { BulletinHelper.updateBulletin(it) }
    }

    override fun onDataChanged(helper: DataHelper) {
        updateMaps()
    }

    override fun onStart() {
        super.onStart()
        refreshLayout?.apply {
            scrollListener = ViewTreeObserver.OnScrollChangedListener { }
            viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

        BulletinHelper.addListener(this)
    }

    override fun onStop() {
        refreshLayout?.apply {
            viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        }
        // Removed here, as it was added in onStart: a pause alone keeps the updates coming.
        BulletinHelper.removeListener(this)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so cached views from the destroyed hierarchy are dropped.
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (CityHelper.isForeignApp(activity)) {
            // Foreign apps only keep the last tab
            tabs_maps.removeTabAt(0)
            // Removing index 0 twice drops the first two tabs, and mapType 2 selects the third
            // URL.
            tabs_maps.removeTabAt(0)
            mapType = 2
        }


        if (maps_pager_container != null) {
            // The screen width becomes the container's height, which makes the pager square; 0 is
            // used if there is no activity.
            val px = activity?.resources?.displayMetrics?.widthPixels ?: 0
            maps_pager_container.layoutParams.height = px

            // Left padding of half the screen minus half an indicator centres the first item; for
            // example, a 1080 px screen and a 40 px indicator give 540 - 20 = 520.
            maps_pager_indicator_container.setPadding(px / 2 - resources.getDimensionPixelSize(R.dimen.fake_tab_indicator_width) / 2,
                    0, 0, 0)
        }

        maps_pager_indicator.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // ViewPager reports onPageSelected only when the item changes, so the two
                // listeners stop after one round.
                maps_pager.currentItem = position

                for (i in 0..maps_pager_indicator.childCount - 1) {
                    maps_pager_indicator.getChildAt(i)?.alpha = .2f
                }


                maps_pager_indicator.getChildAt(position)?.alpha = 1f

                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Pull-to-refresh is disabled while the strip is being dragged or is settling.
                refreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }
        })

        tabs_maps.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mapType = tabs_maps.selectedTabPosition
                val listMaps = BulletinHelper.getListMaps(context)

                // instantiateItem reads mapType when a page is created, so both adapters are
                // replaced to reload pages with the new tab's URLs. New adapters start on the first
                // page, and the indicator reads currentPage.
                currentPage = DEFAULT_POSITION
                maps_pager.adapter = MapsPagerAdapter(listMaps)
                maps_pager_indicator?.adapter = IndicatorPagerAdapter(listMaps)

                navigateToPage("Maps/" + mapType + "/" + currentPage)
            }

        })

        maps_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                maps_pager_indicator?.currentItem = position
                currentPage = position

                navigateToPage("Maps/" + mapType + "/" + position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                refreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }

        })

        updateMaps()
    }

    fun updateMaps() {
        // A detached fragment returns here without stopping the spinner.
        val context = context ?: return

        val newBulletinDate = BulletinHelper.getDateISOBulletin(context)
        // If the date is unchanged, the current adapters and page are kept.
        if (newBulletinDate != lastBulletinDate) {

            val listMaps = BulletinHelper.getListMaps(context)

            currentPage = DEFAULT_POSITION
            maps_pager.adapter = MapsPagerAdapter(listMaps)
            // A limit equal to the list size keeps every indicator item created, so the alpha loop
            // in onPageSelected reaches all of them.
            maps_pager_indicator?.offscreenPageLimit = listMaps.size
            maps_pager_indicator?.adapter = IndicatorPagerAdapter(listMaps)

            lastBulletinDate = newBulletinDate
        }

        // Called whether or not the adapters were rebuilt.
        stopRefreshing()
    }

    inner class MapsPagerAdapter(val maps: List<APIMap>) : PagerAdapter() {

        override fun getPageTitle(position: Int): CharSequence {
            val map = maps.getOrNull(position)

            // Gives an empty title when the map or its date is missing or cannot be formatted.
            return DateUtils.getMediumDate(map?.date) ?: ""
        }

        override fun getCount(): Int {
            return maps.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            // Each page's key object is its inflated view.
            return view == o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.fragment_map, container, false)
            // The view is added to the container before it is returned as the page's key.
            container.addView(layout)

            val map = maps.getOrNull(position)
            val mapUrl = when (mapType) {
                0 -> map?.firstTabUrl
                1 -> map?.secondTabUrl
                2 -> map?.thirdTabUrl
                else -> map?.firstTabUrl
            } ?: ""

            // A missing map or tab URL becomes an empty URL.
            layout.mapImage.setImageUrl(mapUrl, imageLoader)

            return layout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    inner class IndicatorPagerAdapter(val maps: List<APIMap>) : PagerAdapter() {

        override fun getPageWidth(position: Int): Float {
            // Every page takes a quarter of the width except the last, which takes the full width;
            // with 5 maps, pages 0 to 3 are 0.25 each and page 4 is 1.
            return if (position >= count - 1) 1f else .25f
        }

        override fun getCount(): Int {
            return maps.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.item_pager_indicator_maps, container, false)

            val date = "${maps.getOrNull(position)?.date}"

            // A position outside the list gets a bare layout with no text and no click handler.
            if (position in maps.indices) {
                val calendar = Calendar.getInstance()
                calendar.time = DateUtils.getDay(date)

                layout.dateItem.text = DateUtils.getDateDay(date)
                layout.dateNumberItem.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
                // Uses the same alpha values as the indicator's onPageSelected, so newly created
                // items match the current selection.
                layout.alpha = if (position == currentPage) 1f else .2f

                layout.setOnClickListener({
                    // A tap moves the indicator, and its listener then moves the main pager.
                    maps_pager_indicator.setCurrentItem(position, true)
                })
            }

            container.addView(layout)

            return layout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Looks each id up at most once while the lookup succeeds; a null result is stored but retried
     * on the next call, and the method returns null when the fragment has no view.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().apply { viewCache = this }
        var view = cache[id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            cache.put(id, view)
        }
        return view
    }

}
