/*
 * Checks the shared helpers directly against the Robolectric application context, with no activity
 * or webservice involved. Each test drives a helper through a sequence of writes and reads and
 * asserts after each step. Because the settings, favourites and dashboard helpers keep state
 * between calls on the same context, each test's order of calls is part of what it checks.
 */
package com.ixsadex.android.toulouse

import android.content.Context
import com.ixsadex.android.util.DateUtils
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.config.DashboardHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The rules the screens rest on: premium and ads, favourites, dashboard order, scales, dates. */
@RunWith(RobolectricTestRunner::class)
class HelpersRulesTest {

    /**
     * Every helper call in this class takes this context, so all of them work on the same
     * application's stored state.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun premiumEndsAtItsValidityDateAndOnlyThenBringsAdsBack() {
        // With untouched settings, ads are on by default.
        assertTrue(SettingsHelper.adsEnabled(context))
        // The validity date is now plus 86 400 000 ms, which is one day ahead, so the account
        // counts as premium.
        SettingsHelper.updateUserData(context, "test@example.com", "secret", System.currentTimeMillis() + 86_400_000)
        assertTrue(SettingsHelper.isPremium(context))
        assertFalse(SettingsHelper.adsEnabled(context))

        // A date one second in the past keeps the user connected but ends premium, and that alone
        // brings ads back.
        SettingsHelper.updateUserData(context, "test@example.com", "secret", System.currentTimeMillis() - 1000)
        assertTrue(SettingsHelper.isConnected(context))
        assertFalse(SettingsHelper.isPremium(context))
        assertTrue(SettingsHelper.adsEnabled(context))

        SettingsHelper.updateUserData(context, "test@example.com", "secret", System.currentTimeMillis() + 86_400_000)
        // Logging out drops premium and clears the validity date, even though that date is still
        // in the future.
        SettingsHelper.logout(context)
        assertFalse(SettingsHelper.isPremium(context))
        assertNull(SettingsHelper.getValidityDate(context))
    }

    @Test
    fun favouritesStartWithTheHomeCityAndFallBackWhenTheShownOneIsRemoved() {
        // The starting favourites hold only the home city, code 31555 mapped to Toulouse.
        assertEquals(mapOf("31555" to "Toulouse"), FavesHelper.getFaves(context))
        FavesHelper.addFave(context, "75056", "Paris")
        // Adding a favourite makes it the city shown.
        assertEquals("75056", FavesHelper.getCurrentCity(context))
        FavesHelper.removeFave(context, "75056")
        // Removing the shown city falls back to the one favourite left.
        assertEquals("31555", FavesHelper.getCurrentCity(context))
        FavesHelper.removeFave(context, "31555")
        // With no favourites left there is no current city.
        assertNull(FavesHelper.getCurrentCity(context))
    }

    @Test
    fun dashboardKeepsTheUsersOrder() {
        // This snapshot is taken before any change and serves as the reference order for the steps
        // below.
        val items = DashboardHelper.getItems(context)
        // Moving index 0 to the last index turns [a, b, c] into [b, c, a].
        DashboardHelper.moveItem(context, 0, items.size - 1)
        assertEquals(items.drop(1) + items[0], DashboardHelper.getItems(context))
        // items[1] is b from the snapshot; removing it and appending it again must put it at the
        // end and leave it enabled.
        DashboardHelper.removeItem(context, items[1])
        DashboardHelper.appendItem(context, items[1])
        assertEquals(items[1], DashboardHelper.getItems(context).last())
        assertTrue(DashboardHelper.isEnabled(context, items[1]))
    }

    @Test
    fun temperatureScaleChangesAtItsBoundsAndReadsDecimalText() {
        // Equal colours for 11 and 20 and different ones across 20/21 and 0/1 pin the edges of a
        // band running from 11 to 20.
        assertEquals(PictoHelper.getTextColorTemperature(20), PictoHelper.getTextColorTemperature(11))
        assertTrue(PictoHelper.getTextColorTemperature(20) != PictoHelper.getTextColorTemperature(21))
        assertTrue(PictoHelper.getTextColorTemperature(0) != PictoHelper.getTextColorTemperature(1))
        // The text "12.7" gives the colour of 12; whether it is cut to 12 or rounded to 13, it
        // still falls inside the 11–20 band.
        assertEquals(PictoHelper.getTextColorTemperature(12), PictoHelper.getTextColorTemperature("12.7"))
        assertEquals(R.color.ecart_below_text, PictoHelper.getTextColorEcartTemperature(-2))
        // Picto code 42 gives resource id 0, meaning no drawable.
        assertEquals(0, PictoHelper.getResPicto(context, 42))
        assertTrue(PictoHelper.getResPictoPluie(context, 10) != PictoHelper.getResPictoPluie(context, 80))
        assertTrue(PictoHelper.getResPictoVent(context, 1, 1) != PictoHelper.getResPictoVent(context, 1, 4))
    }

    @Test
    fun datesReadTheWebserviceFormatsAndTellTodayFromYesterday() {
        // Webservice timestamps are read in this pattern, which has no zone.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The day is stepped back with Calendar, so month and year changes are handled.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time
        assertTrue(DateUtils.isToday(iso.format(java.util.Date())))
        assertTrue(DateUtils.isYesterday(iso.format(yesterday)))
        assertFalse(DateUtils.isToday(iso.format(yesterday)))
        assertEquals("06:30", DateUtils.getTimeOnly("2024-05-14T06:30:00"))
        assertEquals("mardi 14 mai", DateUtils.getDate("2024-05-14"))
        // The literal text "null" gives null instead of a day.
        assertNull(DateUtils.getDay("null"))
    }
}
