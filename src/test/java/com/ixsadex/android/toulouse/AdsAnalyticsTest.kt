package com.ixsadex.android.toulouse

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import app.bulletin.BulletinFragment
import com.google.firebase.analytics.FirebaseAnalytics
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.login.BaseActivity
import java.time.Duration

/** Jobs 22 and 23: banners, interstitial pacing, and the screen views sent to analytics. */
@RunWith(RobolectricTestRunner::class)
class AdsAnalyticsTest : AppTestBase() {

    @Before
    fun resetPacing() {
        // the pacing state lives in statics, which outlive one test's application
        BaseActivity.adCounter = 0
        BaseActivity.adLoading = false
        BaseActivity.adListener = null
    }

    private fun lastAd() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("last_load_ads", -1L)

    @Test
    fun bannersShowAndTheThirdScreenBringsAnInterstitialOnceInTwoMinutes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bannerContainer).visibility)
        val bulletin = BulletinFragment()
        activity.showFragment(bulletin)
        waitFor { bulletin.view != null }
        assertEquals(View.VISIBLE, bulletin.requireView().findViewById<View>(R.id.bulletin_ad_view).visibility)

        BaseActivity.adCounter = 0
        activity.trackScreen("a")
        activity.trackScreen("b")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(-1L, lastAd())
        activity.trackScreen("c")
        assertTrue(waitFor { lastAd() > 0 })
        assertEquals(0, BaseActivity.adCounter)

        val shown = lastAd()
        repeat(4) { activity.trackScreen("d$it") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(shown, lastAd())
        assertEquals(4, BaseActivity.adCounter)
    }

    @Test
    fun theHomeAndItsBannerOutliveARotationAndTheBannerGoesForAPremiumUser() {
        // the forecast rebuilt by a rotation makes room for the banner once it has come
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        val activity = controller.get()
        val banner = activity.findViewById<View>(R.id.bannerContainer)
        assertTrue(waitFor { banner.visibility == View.VISIBLE })
        // the turned home keeps its title, its list entry, and the back key still leaves the app
        assertEquals("Toulouse", activity.title)
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_show_list).isVisible)
        // logged in as premium: the banner goes on the way back from the login, and no interstitial comes
        SettingsHelper.updateUserData(activity, "test@example.com", "secret", System.currentTimeMillis() + 86_400_000)
        controller.pause().resume()
        assertEquals(View.GONE, banner.visibility)
        val screens = BaseActivity.adCounter
        repeat(4) { activity.trackScreen("p$it") }
        assertEquals(screens, BaseActivity.adCounter)
        assertEquals(false, BaseActivity.adLoading)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.bannerContainer).visibility)
    }

    @Test
    fun screenViewsReachBothTrackersAndFirebase() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bulletin = BulletinFragment()
        activity.showFragment(bulletin)
        waitFor { bulletin.view != null }
        val app = activity.application as MeteoApplication
        for (tracker in MeteoApplication.TrackerName.values()) {
            assertTrue(app.getTracker(tracker)!!.hits.any { it["&cd"] == "Bulletin" })
        }
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any {
            it.first == FirebaseAnalytics.Event.SCREEN_VIEW && it.second.getString(FirebaseAnalytics.Param.SCREEN_NAME) == "Bulletin"
        })
    }
}
