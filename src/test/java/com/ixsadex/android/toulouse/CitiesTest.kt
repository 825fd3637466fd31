package com.ixsadex.android.toulouse

import android.Manifest
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.ui.PrevisionsFragment
import app.ui.fragments.EmptyCitiesFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.SearchResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 19-21, 24 and 25: no city yet, city search, favourites, permissions, search around the device. */
@RunWith(RobolectricTestRunner::class)
class CitiesTest : AppTestBase() {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun cityList(activity: MainActivity): RecyclerView {
        val list = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<RecyclerView>(R.id.cities_list)
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        return list
    }

    @Test
    fun withNoCityATypedNameOpensTheSearch() {
        FavesHelper.removeFave(context, "31555")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.getCurrentFragment() is EmptyCitiesFragment)
        val field = activity.getCurrentFragment()!!.requireView().findViewById<EditText>(R.id.et_city)
        field.setText("Paris")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchResultsActivity::class.java.name, search.component?.className)
        assertEquals("Paris", search.getStringExtra(SearchManager.QUERY))
    }

    @Test
    fun aPickedCityJoinsTheFavouritesAndIsShown() {
        val intent = Intent(context, SearchResultsActivity::class.java).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "paris")
        val search = Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
        val results = search.findViewById<ListView>(R.id.search_results)
        assertTrue(waitFor { results.adapter?.count == 1 })
        shadowOf(results).performItemClick(0)
        assertEquals(mapOf("31555" to "Toulouse", "75056" to "Paris"), FavesHelper.getFaves(context))
        assertEquals(MainActivity::class.java.name, shadowOf(search).nextStartedActivity.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Paris", main.title)
    }

    @Test
    fun drawerSwitchesCityAndRemovesOneInDeleteMode() {
        FavesHelper.addFave(context, "75056", "Paris")
        FavesHelper.setCurrentCity(context, "31555")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        cityList(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("75056", FavesHelper.getCurrentCity(context))
        waitFor { activity.getCurrentFragment() != null }
        assertEquals("Paris", activity.title)

        activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<ImageView>(R.id.delete_icon).performClick()
        assertTrue(activity.deleteMode)
        cityList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(mapOf("75056" to "Paris"), FavesHelper.getFaves(context))
        assertEquals(1, cityList(activity).adapter!!.itemCount)
    }

    @Test
    fun searchAroundTheDeviceUsesItsLastLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requestLocationPermission()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Votre position"))

        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.6; longitude = 1.44 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        activity.requestLocationPermission()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals("latitude", search.action)
        assertEquals(43.6, search.getDoubleExtra("latitude", 0.0), 0.0)

        val results = Robolectric.buildActivity(SearchResultsActivity::class.java, search).setup().get().findViewById<ListView>(R.id.search_results)
        assertTrue(waitFor { (results.adapter?.count ?: 0) > 0 })
        assertTrue((results.adapter.getItem(0) as String).startsWith("Toulouse"))
    }

    @Test
    fun permissionAnswersAndTheRationaleLeadToTheAppSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(SettingsHelper.isLocationEnabled(activity))
        activity.onRequestPermissionsResult(102, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(SettingsHelper.isLocationEnabled(activity))
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        activity.onRequestPermissionsResult(103, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("stockage"))

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        activity.requestLocationPermission()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val snackbarAction = activity.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action)
        snackbarAction.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
