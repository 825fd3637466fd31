package com.ixsadex.android.toulouse

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsFragment
import app.ui.fragments.about.AboutFragment
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.config.DashboardHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.DashboardSettingsActivity
import fr.endofline.citiesweather.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webservice.WebserviceStub

/** Jobs 15-18: settings, dashboard settings, login, about. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestBase() {

    private fun login(activity: LoginActivity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.login_email).setText(email)
        activity.findViewById<EditText>(R.id.login_password).setText(password)
        activity.findViewById<Button>(R.id.login_button).performClick()
    }

    @Test
    fun loginStoresAValidUserAndRefusesOthers() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login(activity, "test@example.com", "wrong")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(activity.getString(R.string.account_ko), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsHelper.isConnected(activity))

        login(activity, "test@example.com", "secret")
        assertTrue(waitFor { activity.isFinishing })
        assertEquals(102, shadowOf(activity).resultCode)
        assertEquals("test@example.com", SettingsHelper.getLogin(activity))
        // the sign-in service answers unpaid
        assertFalse(SettingsHelper.isPremium(activity))
    }

    @Test
    fun loginTellsOfANetworkError() {
        stub.stop()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login(activity, "test@example.com", "secret")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(activity.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast())
        stub = WebserviceStub.start(8765, java.io.File("stubs/webservice/data"))
    }

    @Test
    fun settingsShowTheAccountStateAndItsActions() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.showFragment(SettingsFragment())
        waitFor { activity.getCurrentFragment() is SettingsFragment }
        val settings = activity.getCurrentFragment() as SettingsFragment
        val loginPref = settings.findPreference<Preference>(activity.getString(R.string.key_pref_login))!!
        assertEquals(activity.getString(R.string.pref_login_title_notconnected), loginPref.title)
        assertNull(settings.findPreference(activity.getString(R.string.key_pref_logout)))
        loginPref.performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)

        // back from a login: the connected entries, logout included
        SettingsHelper.updateUserData(activity, "test@example.com", "secret", System.currentTimeMillis() - 1000)
        shadowOf(activity).receiveResult(login, 102, null)
        controller.pause().resume()
        assertNotNull(settings.findPreference(activity.getString(R.string.key_pref_logout)))
        val expired = settings.findPreference<Preference>(activity.getString(R.string.key_pref_login))!!
        assertEquals(activity.getString(R.string.pref_login_subtitle_connected_expired), expired.summary)
        expired.performClick()
        assertEquals(activity.getString(R.string.url_premium_extend), shadowOf(activity).nextStartedActivity.dataString)

        assertEquals(activity.getString(R.string.title_preferences_version, "4.0.1"),
                settings.findPreference<Preference>(activity.getString(R.string.key_preferences_version))!!.title)
        settings.findPreference<Preference>(activity.getString(R.string.key_preferences_dashboard))!!.performClick()
        assertEquals(DashboardSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        settings.findPreference<Preference>(activity.getString(R.string.key_preferences_share))!!.performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun logoutFromSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SettingsHelper.updateUserData(activity, "test@example.com", "secret", System.currentTimeMillis() + 86_400_000)
        activity.showFragment(SettingsFragment())
        waitFor { activity.getCurrentFragment() is SettingsFragment }
        val settings = activity.getCurrentFragment() as SettingsFragment
        assertEquals(activity.getString(R.string.pref_login_title_connected, "test@example.com"),
                settings.findPreference<Preference>(activity.getString(R.string.key_pref_login))!!.title)
        settings.findPreference<Preference>(activity.getString(R.string.key_pref_logout))!!.performClick()
        assertFalse(SettingsHelper.isConnected(activity))
        assertEquals(activity.getString(R.string.pref_login_title_notconnected),
                settings.findPreference<Preference>(activity.getString(R.string.key_pref_login))!!.title)
    }

    @Test
    fun dashboardSettingsToggleAnItem() {
        val activity = Robolectric.buildActivity(DashboardSettingsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        list.measure(0, 0)
        list.layout(0, 0, 720, 20000)
        assertEquals(activity.resources.getStringArray(R.array.dashboard_titles).size, list.adapter!!.itemCount)
        val row = list.getChildAt(list.childCount - 1)
        val key = row.tag as String
        val before = DashboardHelper.isEnabled(activity, key)
        assertEquals(before, row.isSelected)
        row.performClick()
        assertEquals(!before, DashboardHelper.isEnabled(activity, key))
    }

    @Test
    fun aboutShowsLinksAndItsButtonsOpenThem() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.showFragment(AboutFragment())
        waitFor { activity.getCurrentFragment()?.view != null }
        val view = activity.getCurrentFragment()!!.requireView()
        assertTrue(view.findViewById<TextView>(R.id.webmaster).text.isNotEmpty())
        view.findViewById<Button>(R.id.btn_app).performClick()
        assertEquals("market://details?id=com.ixsadex.android.toulouse", shadowOf(activity).nextStartedActivity.dataString)
        view.findViewById<Button>(R.id.btn_contact).performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
