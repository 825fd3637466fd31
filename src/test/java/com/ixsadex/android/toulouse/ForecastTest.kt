package com.ixsadex.android.toulouse

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bulletin.BulletinFragment
import app.dashboard.DashboardAdapter
import app.forecast.auto.PrevisionAutoDayFragment
import app.forecast.pager.ForecastPagerFragment
import app.forecast.ui.BasePagerFragment
import app.forecast.ui.DragCallback
import app.forecast.ui.PrevisionsExpertFragment
import app.forecast.ui.PrevisionsFragment
import app.forecast.ui.PrevisionsFragment2
import app.realtime.RealTimeFragment
import app.refresh.RefreshFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixsadex.android.datas.bean.PrevisionAutoHoraire
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.datas.bean.PrevisionJour
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.config.DashboardHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.ui.activity.DetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** Jobs 1-5: the start, the auto, expert and legacy forecasts and the home dashboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ForecastTest : AppTestBase() {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        layout(activity)
        return activity
    }

    private fun layout(activity: MainActivity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
    }

    private fun <T : View> MainActivity.view(id: Int): T = getCurrentFragment()!!.requireView().findViewById(id)

    /** The first row of a forecast screen's day list, bound as the list binds it. */
    private fun firstRow(fragment: Fragment): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
    }

    private fun firstTemperature(fragment: Fragment) = firstRow(fragment).findViewById<TextView>(R.id.tempMatin).text.toString()

    /** Another city's forecast screen loads beside the shown one, which keeps its own days. */
    private fun anotherCityBeside(activity: MainActivity, other: Fragment) {
        val fragment = activity.getCurrentFragment()!!
        val shown = firstTemperature(fragment)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, other).commitNow()
        assertTrue(waitFor { other.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null })
        assertTrue(shown != firstTemperature(other))
        assertEquals(shown, firstTemperature(fragment))
        activity.supportFragmentManager.beginTransaction().remove(other).commitNow()
    }

    /** A pull that brings a newer forecast reaches every page of the pager. */
    private fun newerForecastReachesThePages(fragment: RefreshFragment) {
        val pageDates = { fragment.childFragmentManager.fragments.filterIsInstance<BasePagerFragment>().map { it.requireArguments().getString("dateMAJ") } }
        val before = pageDates()
        stub.issueLater(1)
        fragment.requestRefresh()
        assertTrue(waitFor { pageDates().isNotEmpty() && pageDates().none { it in before } })
    }

    /** The arguments of the page made for today. */
    private fun todaysPage(fragment: Fragment) =
        Bundle(fragment.childFragmentManager.fragments.filterIsInstance<BasePagerFragment>().first { it.requireArguments().getInt("position") == 0 }.requireArguments())

    /** The instant temperature as a day page or the expert header shows it. */
    private fun instantTemperature(view: View) = view.findViewById<TextView>(R.id.current_temp_value).text.toString() +
        view.findViewById<TextView>(R.id.current_temp_value_dev).let { if (it.visibility == View.VISIBLE) it.text else "" }

    @Test
    fun startsOnTheHomeCitysForecast() {
        val activity = start()
        assertEquals("Toulouse", activity.title)
        assertTrue(activity.getCurrentFragment() is PrevisionsExpertFragment)
        assertTrue(waitFor { (activity.view<RecyclerView>(R.id.recyclerViewH).adapter?.itemCount ?: 0) > 1 })
    }

    @Test
    fun autoForecastPagesListAndDetail() {
        FavesHelper.addFave(context, "75056", "Paris")
        val activity = start()
        val fragment = activity.getCurrentFragment() as PrevisionsFragment
        val pager = activity.view<ViewPager>(R.id.previsions_pager)
        assertTrue(waitFor { (pager.adapter?.count ?: 0) > 1 })
        pager.currentItem = 1
        waitFor { activity.findViewById<View>(R.id.master_layout).background is TransitionDrawable }
        assertTrue(activity.findViewById<View>(R.id.master_layout).background is TransitionDrawable)

        // a pull that brings the same forecast ends too
        fragment.refreshLayout!!.isRefreshing = true
        fragment.requestRefresh()
        assertTrue(waitFor { fragment.refreshLayout?.isRefreshing == false })

        fragment.showList()
        layout(activity)
        val list = activity.view<RecyclerView>(R.id.recyclerView)
        assertEquals(pager.adapter!!.count, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        val hours = Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(hours.adapter!!.itemCount > 1)

        // a recycled hour row shows the hour it is bound to, and only that one
        @Suppress("UNCHECKED_CAST") val hoursAdapter = hours.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = hoursAdapter.createViewHolder(hours, 0)
        hoursAdapter.bindViewHolder(row, 0)
        hoursAdapter.bindViewHolder(row, 1)
        val hour = row.itemView.tag as PrevisionAutoHoraire
        assertEquals("${hour.temp}°", row.itemView.findViewById<TextView>(R.id.tempMatin).text.toString())
        assertEquals("${hour.ventForce} km/h", row.itemView.findViewById<TextView>(R.id.valueVent).text.toString())
    }

    @Test
    fun autoForecastKeepsItsCityTakesANewerForecastAndEndsAFailedPull() {
        FavesHelper.addFave(context, "75056", "Paris")
        val activity = start()
        val fragment = activity.getCurrentFragment() as PrevisionsFragment
        assertTrue(waitFor { (activity.view<ViewPager>(R.id.previsions_pager).adapter?.count ?: 0) > 1 })
        anotherCityBeside(activity, PrevisionsFragment.newInstance("31555", "Toulouse"))
        newerForecastReachesThePages(fragment)
        stub.stop()
        fragment.refreshLayout!!.isRefreshing = true
        fragment.requestRefresh()
        assertTrue(waitFor { fragment.refreshLayout?.isRefreshing == false })
        stub = webservice.WebserviceStub.start(8765, java.io.File("stubs/webservice/data"))

        // today's page without hourly forecasts shows no current temperature
        val today = todaysPage(fragment)
        (today.getSerializable("object") as PrevisionAutoJour).previsionsAutoHoraires.clear()
        val page = PrevisionAutoDayFragment().apply { arguments = today }
        activity.showFragment(page)
        assertTrue(waitFor { page.view != null })
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.current_temp_layout).visibility)
    }

    @Test
    fun dashboardExpandsReordersAndOpensAnItem() {
        FavesHelper.addFave(context, "75056", "Paris")
        val activity = start()
        val sheet = BottomSheetBehavior.from(activity.view<View>(R.id.dashboard_container))
        waitFor { (activity.view<ViewPager>(R.id.previsions_pager).adapter?.count ?: 0) > 1 }
        activity.view<View>(R.id.fab).performClick()
        waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        layout(activity)
        val dashboard = activity.view<RecyclerView>(R.id.recyclerView_dashboard)
        val adapter = dashboard.adapter as DashboardAdapter
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        assertEquals(false, adapter.collapsed)
        assertEquals(DashboardHelper.getItems(activity).size, adapter.itemCount)

        val items = DashboardHelper.getItems(activity)
        object : DragCallback(15, 0, 15, 0) {}.onMove(dashboard, dashboard.findViewHolderForAdapterPosition(0)!!, dashboard.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf(items[1], items[0]) + items.drop(2), DashboardHelper.getItems(activity))

        layout(activity)
        dashboard.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { activity.getCurrentFragment() !is PrevisionsFragment }
        // the first item now is the bulletin
        assertEquals(activity.getString(R.string.dashboard_key_bulletin), items[1])
        assertTrue(activity.getCurrentFragment() is BulletinFragment)
    }

    @Test
    fun expertForecastHeaderFollowsTheDaysAndItsBadgesOpenPages() {
        val activity = start()
        val days = activity.view<RecyclerView>(R.id.recyclerViewH)
        assertTrue(waitFor { (days.adapter?.itemCount ?: 0) > 2 })
        layout(activity)
        val fragment = activity.getCurrentFragment() as PrevisionsExpertFragment
        val headerDate = { fragment.requireView().findViewById<TextView>(R.id.date_day).text.toString() }
        val today = headerDate()

        // today's instant temperature, whatever its text
        val header = fragment.requireView()
        val todays = fragment.previsions!!.previsions[0] as PrevisionJour
        for ((instant, shown) in listOf("n/a" to "n/a°", "-0.96" to "-1.0°", "12.96" to "13.0°")) {
            todays.tempInstant = instant
            fragment.updateHeaderValues()
            assertEquals(shown, instantTemperature(header))
        }
        anotherCityBeside(activity, PrevisionsExpertFragment().apply { arguments = Bundle().apply { putString("targetCity", "75056") } })

        (days.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(2, 0)
        layout(activity)
        fragment.updateHeaderValues()
        assertTrue(today != headerDate())

        fragment.showList()
        layout(activity)
        assertTrue(activity.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 2)

        val map = activity.view<View>(R.id.wv_realtime)
        val down = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        waitFor { activity.getCurrentFragment() is RealTimeFragment }
        assertTrue(activity.getCurrentFragment() is RealTimeFragment)
    }

    @Test
    fun legacyForecastSwitchesBetweenPagerAndList() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_preferences_legacy_home), true).apply()
        val activity = start()
        assertTrue(activity.getCurrentFragment() is PrevisionsFragment2)
        val pager = activity.view<ViewPager>(R.id.previsions_pager)
        assertTrue(waitFor { (pager.adapter?.count ?: 0) > 1 })

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_show_list))
        layout(activity)
        assertTrue(pager.visibility != View.VISIBLE)
        val list = activity.view<RecyclerView>(R.id.recyclerView)
        assertEquals(View.VISIBLE, list.visibility)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_show_pager))
        assertEquals(View.VISIBLE, pager.visibility)
    }

    @Test
    fun legacyForecastEndsAPullKeepsItsCityTakesANewerForecastAndShowsAnyInstantTemperature() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_preferences_legacy_home), true).apply()
        val activity = start()
        val fragment = activity.getCurrentFragment() as PrevisionsFragment2
        assertTrue(waitFor { (activity.view<ViewPager>(R.id.previsions_pager).adapter?.count ?: 0) > 1 })
        // a pull that brings the same forecast ends too
        fragment.refreshLayout!!.isRefreshing = true
        fragment.requestRefresh()
        assertTrue(waitFor { fragment.refreshLayout?.isRefreshing == false })
        anotherCityBeside(activity, PrevisionsFragment2.newInstance("75056"))
        newerForecastReachesThePages(fragment)

        val today = todaysPage(fragment)
        for ((instant, shown) in listOf("n/a" to "n/a°", "-0.4" to "-0.4°", "12.96" to "13.0°")) {
            (today.getSerializable("object") as PrevisionJour).tempInstant = instant
            val page = ForecastPagerFragment().apply { arguments = today }
            activity.showFragment(page)
            assertTrue(waitFor { page.view != null })
            assertEquals(shown, instantTemperature(page.requireView()))
        }
    }
}
