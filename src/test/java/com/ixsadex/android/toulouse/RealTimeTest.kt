/*
 * Drives the bulletin, maps, station real-time, France real-time and webcam fragments inside
 * MainActivity against the AppTestBase webservice stub. Each screen is opened through the shared
 * open helper, and its pagers are counted through their adapters. The screens' own refresh is
 * called, and a test waits until the refresh layout stops spinning or a toast appears.
 * pauseAndResume caps the fragment's lifecycle to reproduce a pause that has no stop. Toolbar
 * spinners are found by scanning the toolbar's children. A failing load comes from stopping the
 * stub, which is restarted before the test ends.
 */
package com.ixsadex.android.toulouse

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import app.bulletin.BulletinFragment
import app.maps.MapsFragment
import app.realtime.RealTimeFragment
import app.realtime.RealTimeFragment2
import app.realtime.WebcamFragment
import com.google.android.material.tabs.TabLayout
import fr.endofline.citiesweather.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs 6-10: bulletin, maps, real-time station and France pages, webcams. */
@RunWith(RobolectricTestRunner::class)
class RealTimeTest : AppTestBase() {

    /**
     * The activity is set up to resumed, the fragment is shown, and this returns once that
     * fragment has a view.
     */
    private fun open(fragment: Fragment): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.showFragment(fragment)
        waitFor { fragment.view != null }
        return activity
    }

    /**
     * This gives the page count of the pager with the given id, or 0 while there is none; by
     * default it reads the real-time pager.
     */
    private fun pages(fragment: Fragment, id: Int = R.id.realtime_pager) = fragment.view?.findViewById<ViewPager>(id)?.adapter?.count ?: 0

    /** The screen paused and resumed without being stopped, as under a dialog. */
    private fun pauseAndResume(activity: MainActivity, fragment: Fragment) {
        // Capping at STARTED pauses the fragment, and raising the cap back to RESUMED resumes it,
        // so it is never stopped.
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow()
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow()
    }

    /**
     * The spinners are found by scanning the toolbar's direct children.
     */
    private fun spinners(activity: MainActivity) =
        activity.findViewById<Toolbar>(R.id.toolbar).let { toolbar -> (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<Spinner>() }

    @Test
    fun bulletinShowsItsTextAndDateAndRefreshes() {
        val bulletin = BulletinFragment()
        val activity = open(bulletin)
        val date = { bulletin.requireView().findViewById<TextView>(R.id.dateMAJ).text.toString() }
        // A filled update date shows that the bulletin has loaded.
        assertTrue(waitFor { date().isNotEmpty() })
        assertEquals(View.VISIBLE, bulletin.requireView().findViewById<View>(R.id.bulletin_webview).visibility)
        bulletin.requestRefresh()
        assertTrue(waitFor { bulletin.refreshLayout?.isRefreshing == false })
        // A refresh must still finish after a pause and resume.
        pauseAndResume(activity, bulletin)
        bulletin.requestRefresh()
        assertTrue(waitFor { bulletin.refreshLayout?.isRefreshing == false })

        // back from another screen, the new view shows the same bulletin
        activity.showFragment(WebcamFragment())
        // Back pops the webcam screen, and the bulletin builds a new view that must show the
        // content without its loader.
        activity.onBackPressed()
        assertTrue(waitFor { bulletin.view != null })
        assertEquals(View.VISIBLE, bulletin.requireView().findViewById<View>(R.id.bulletin_webview).visibility)
        assertEquals(View.GONE, bulletin.requireView().findViewById<View>(R.id.bulletin_loader).visibility)
    }

    @Test
    fun mapsTabsPagesAndIndicator() {
        val maps = MapsFragment()
        val activity = open(maps)
        maps.requestRefresh()
        assertTrue(waitFor { pages(maps, R.id.maps_pager) > 1 })
        val pager = maps.requireView().findViewById<ViewPager>(R.id.maps_pager)
        // The indicator pager has one page for each map page.
        assertEquals(pages(maps, R.id.maps_pager), pages(maps, R.id.maps_pager_indicator))
        // Selecting the third tab sets the map type to 2.
        maps.requireView().findViewById<TabLayout>(R.id.tabs_maps).getTabAt(2)!!.select()
        assertEquals(2, maps.mapType)
        // Moving the indicator drives the main pager to the same page.
        maps.requireView().findViewById<ViewPager>(R.id.maps_pager_indicator).currentItem = 1
        waitFor { pager.currentItem == 1 }
        assertEquals(1, pager.currentItem)
        // another tab starts again on the first date
        maps.requireView().findViewById<TabLayout>(R.id.tabs_maps).getTabAt(1)!!.select()
        assertEquals(0, pager.currentItem)
        assertEquals(0, maps.currentPage)

        pauseAndResume(activity, maps)
        maps.requestRefresh()
        assertTrue(waitFor { maps.refreshLayout?.isRefreshing == false })
    }

    @Test
    fun stationPagesOpenOnTheDashboardKeysPageWithTheirSpinner() {
        // The station page is created with the temperatures dashboard key.
        val station = RealTimeFragment.newInstance(R.string.dashboard_key_temperatures)
        val activity = open(station)
        assertTrue(waitFor { pages(station) > 5 })
        val pager = station.requireView().findViewById<ViewPager>(R.id.realtime_pager)
        // The pager opens past its first page, on the one for that key.
        assertTrue(pager.currentItem > 0)
        assertEquals(pages(station), pages(station, R.id.realtime_pager_indicator))
        // single() fails unless the toolbar holds exactly one spinner, and its entries match the
        // pages one for one.
        val spinner = spinners(activity).single()
        assertEquals(pages(station), spinner.adapter.count)
        // a second load puts its spinner in place of the first, and leaving takes it away
        station.requestRefresh()
        // The list changes once the new load's spinner replaces the old one, and the next line
        // checks that only one remains.
        assertTrue(waitFor { spinners(activity) != listOf(spinner) })
        assertEquals(1, spinners(activity).size)
        activity.onBackPressed()
        // Leaving the screen takes its spinner off the toolbar.
        assertEquals(0, spinners(activity).size)
    }

    @Test
    fun aFailedStationOrExpertLoadIsToldAfterAPull() {
        val station = RealTimeFragment.newInstance(0)
        open(station)
        // With the stub down, a refresh must end in the loading-error toast.
        stub.stop()
        station.requestRefresh()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(station.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast())

        // without the expert graphs the France pages of the resource arrays show
        ShadowToast.reset()
        val france = RealTimeFragment2.newInstance(0)
        open(france)
        // The France pages first come from the resource array only.
        assertTrue(waitFor { pages(france) == france.resources.getStringArray(R.array.realtime_anim_urls).size })
        france.requestRefresh()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null && france.refreshLayout?.isRefreshing == false })
        assertEquals(france.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast())
        // The stub is restarted so later tests find the webservice.
        stub = webservice.WebserviceStub.start(8765, java.io.File("stubs/webservice/data"))
    }

    @Test
    fun franceAndWebcamPages() {
        val france = RealTimeFragment2.newInstance(0)
        open(france)
        // the animations of the resource arrays, then the ten expert graphs
        val animations = france.resources.getStringArray(R.array.realtime_anim_urls).size
        // With the stub up, the France pager holds the array's animations plus ten expert graph
        // pages.
        assertTrue(waitFor { pages(france) == animations + 10 })
        assertTrue(france.etapes.any { it.titreString == "Températures fonction du vent" })

        val webcams = WebcamFragment()
        open(webcams)
        // Each entry of the webcam URL array gets one page.
        assertTrue(waitFor { pages(webcams) == webcams.resources.getStringArray(R.array.webcams_urls).size })
    }
}
