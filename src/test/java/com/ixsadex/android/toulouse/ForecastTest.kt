package com.ixsadex.android.toulouse

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bulletin.BulletinFragment
import app.dashboard.DashboardAdapter
import app.forecast.ui.DragCallback
import app.forecast.ui.PrevisionsExpertFragment
import app.forecast.ui.PrevisionsFragment
import app.forecast.ui.PrevisionsFragment2
import app.realtime.RealTimeFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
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
}
