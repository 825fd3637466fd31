package fr.endofline.citiesweather

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bulletin.BulletinFragment
import app.forecast.ui.PrevisionsExpertFragment
import app.forecast.ui.PrevisionsFragment
import app.forecast.ui.PrevisionsFragment2
import app.maps.MapsFragment
import app.observation.publish.ObservationsFragment
import app.photo.fragments.PhotosFragment
import app.realtime.RealTimeFragment
import app.realtime.RealTimeFragment2
import app.realtime.WebcamFragment
import app.settings.SettingsFragment
import app.ui.fragments.EmptyCitiesFragment
import app.ui.fragments.about.AboutFragment
import app.ui.main.BannerAdListener
import app.ui.main.DeleteToggleListener
import com.google.android.material.navigation.NavigationView
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.config.ConfigHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.helpers.network.BulletinHelper
import tv.recatch.adsmanager.common.GenericAdBanner
import tv.recatch.adsmanager.view.GenericBannerView
import ui.login.BaseActivity

/**
 * The launcher: a toolbar, the drawer (favourite cities, then the screens) and the content frame
 * where the home forecast of the current city and the other screens are shown.
 */
class MainActivity : BaseActivity() {

    // In delete mode a tap on a city of the drawer removes it (DeleteToggleListener flips it).
    var deleteMode = false
    var recyclerAdapter: RecyclerView.Adapter<*>? = null

    private val viewCache = HashMap<Int, View?>()

    // The forecast screens' switch: "list" shows while the pager is displayed, "pager" while the
    // list is.
    private var pagerMenuVisible = true
    private var listMenuVisible = false
    private var forecastShown = false

    // The screen last chosen from the drawer (or the home) is the bottom of the back stack.
    private var screenTitle: CharSequence? = null
    private var homeShown = false
    private var shownCity: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findCachedViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val drawer = findCachedViewById(R.id.drawer_layout) as DrawerLayout
        val drawerToggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.shell_drawer_open, R.string.shell_drawer_close)
        drawer.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // drawer: the favourite cities in the header, the screens in the menu
        val navigation = findCachedViewById(R.id.nav_view) as NavigationView
        navigation.setNavigationItemSelectedListener { openDrawerItem(it) }
        val header = navigation.getHeaderView(0)
        val deleteIcon = header.findViewById<ImageView>(R.id.delete_icon)
        deleteIcon.setOnClickListener(DeleteToggleListener(deleteIcon, this))
        recyclerAdapter = CitiesAdapter()
        header.findViewById<RecyclerView>(R.id.cities_list).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = recyclerAdapter
        }

        // bottom banner: BannerAdListener shows the container once an ad is there. It belongs to
        // the activity, not to one of its screens, hence no owner fragment.
        if (SettingsHelper.adsEnabled(this)) {
            val banner = findCachedViewById(R.id.main_ad_view) as GenericBannerView
            banner.f(GenericAdBanner.a())
            banner.e(BannerAdListener(this))
            banner.k("waterfallBanner", null)
        }

        val backStackListener = FragmentManager.OnBackStackChangedListener {
            val count = supportFragmentManager.backStackEntryCount
            title = if (count > 0) supportFragmentManager.getBackStackEntryAt(count - 1).name else screenTitle
            // the expert screen's view comes back with its pager shown
            if (getCurrentFragment() is PrevisionsExpertFragment) {
                pagerMenuVisible = true
                listMenuVisible = false
            }
            onScreenChanged(getCurrentFragment())
        }
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        // After a turn the fragment manager brings the screens back; the title, the back key and
        // the pager / list switch come from what was saved.
        savedInstanceState?.apply {
            screenTitle = getCharSequence("screenTitle")
            homeShown = getBoolean("homeShown")
            shownCity = getString("shownCity")
            pagerMenuVisible = getBoolean("pagerMenuVisible", true)
            listMenuVisible = getBoolean("listMenuVisible")
            backStackListener.onBackStackChanged()
        }
        if (savedInstanceState == null) {
            showHome()
            // fetched once at the start, so that the dashboard settings' bulletin row has its text
            BulletinHelper.updateBulletin(applicationContext)
        }
    }

    /**
     * Back from a login that made the user premium: the banner goes.
     */
    override fun onResume() {
        super.onResume()
        if (!SettingsHelper.adsEnabled(this)) {
            findCachedViewById(R.id.bannerContainer)?.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence("screenTitle", screenTitle)
        outState.putBoolean("homeShown", homeShown)
        outState.putString("shownCity", shownCity)
        outState.putBoolean("pagerMenuVisible", pagerMenuVisible)
        outState.putBoolean("listMenuVisible", listMenuVisible)
    }

    /**
     * A city picked in SearchResultsActivity brings this activity back: show it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        recyclerAdapter?.notifyDataSetChanged()
        showHome()
    }

    override fun onBackPressed() {
        val drawer = findCachedViewById(R.id.drawer_layout) as DrawerLayout
        when {
            drawer.isDrawerOpen(GravityCompat.START) -> drawer.closeDrawer(GravityCompat.START)
            // A screen from the drawer goes back to the home, rebuilt in case the settings changed.
            supportFragmentManager.backStackEntryCount == 0 && !homeShown -> showHome()
            else -> super.onBackPressed()
        }
    }

    fun findCachedViewById(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    /**
     * Shows a screen over the current one, which comes back with the back key.
     */
    fun showFragment(fragment: Fragment, title: CharSequence? = null) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.master_layout, fragment, CURRENT_FRAGMENT_TAG)
            .addToBackStack((title ?: this.title)?.toString())
            .commit()
        onScreenChanged(fragment)
    }

    /**
     * The screen of a dashboard item: the station or France real-time page of that key, the
     * photos or the bulletin.
     */
    fun openDashboardItem(key: String) {
        // The real-time pages match their steps against the id of the key's string.
        val keyId = resources.getIdentifier(key, "string", packageName)
        val fragment = when (key) {
            getString(R.string.dashboard_key_photos) -> PhotosFragment()
            getString(R.string.dashboard_key_bulletin) -> BulletinFragment()
            getString(R.string.dashboard_key_temperatures_france),
            getString(R.string.dashboard_key_previsions_france) -> RealTimeFragment2.newInstance(keyId)
            else -> RealTimeFragment.newInstance(keyId)
        }
        val index = resources.getStringArray(R.array.dashboard_keys).indexOf(key)
        showFragment(fragment, resources.getStringArray(R.array.dashboard_titles).getOrNull(index))
    }

    fun setPagerDisplayed(displayed: Boolean) = setPagerMenuVisible(displayed)

    fun setListDisplayed(displayed: Boolean) = setListMenuVisible(displayed)

    fun setPagerMenuVisible(visible: Boolean) {
        pagerMenuVisible = visible
        invalidateOptionsMenu()
    }

    fun setListMenuVisible(visible: Boolean) {
        listMenuVisible = visible
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.shell_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_show_list)?.isVisible = forecastShown && pagerMenuVisible
        menu.findItem(R.id.action_show_pager)?.isVisible = forecastShown && listMenuVisible
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val list = when (item.itemId) {
            R.id.action_show_list -> true
            R.id.action_show_pager -> false
            else -> return super.onOptionsItemSelected(item)
        }
        val fragment = getCurrentFragment()
        // The auto and legacy screens read "object_list" when their view is built again.
        if (fragment is PrevisionsFragment || fragment is PrevisionsFragment2) {
            fragment.arguments?.apply { if (list) putBoolean("object_list", true) else remove("object_list") }
        }
        when (fragment) {
            is PrevisionsFragment -> if (list) fragment.showList() else fragment.showPager()
            is PrevisionsExpertFragment -> if (list) fragment.showList() else fragment.showPager()
            is PrevisionsFragment2 -> if (list) fragment.showListLayout() else fragment.showPagerLayout()
        }
        setPagerMenuVisible(!list)
        setListMenuVisible(list)
        return true
    }

    /**
     * The home: the current city's forecast (legacy, expert or auto as the settings and the
     * city's config choose), or the city search when there is no favourite.
     */
    private fun showHome() {
        val code = FavesHelper.getCurrentCity(this)
        val name = FavesHelper.getFaves(this)[code] ?: getString(R.string.city_name)
        val fragment = when {
            code == null -> EmptyCitiesFragment()
            SettingsHelper.isLegacyHome(this) -> PrevisionsFragment2.newInstance(code)
            ConfigHelper.with(this).hasExpert(code) -> PrevisionsExpertFragment().apply {
                arguments = Bundle().apply { putString("targetCity", code) }
            }
            else -> PrevisionsFragment.newInstance(code, name)
        }
        showScreen(fragment, if (code == null) getString(R.string.app_name) else name)
        homeShown = true
        shownCity = code
    }

    /**
     * Shows a screen in place of everything on the back stack.
     */
    private fun showScreen(fragment: Fragment, title: CharSequence) {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        screenTitle = title
        this.title = title
        homeShown = false
        pagerMenuVisible = true
        listMenuVisible = false
        supportFragmentManager.beginTransaction()
            .replace(R.id.master_layout, fragment, CURRENT_FRAGMENT_TAG)
            .commit()
        onScreenChanged(fragment)
    }

    private fun openDrawerItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_home) {
            showHome()
        } else {
            showScreen(when (item.itemId) {
                R.id.nav_add_city -> EmptyCitiesFragment()
                R.id.nav_bulletin -> BulletinFragment()
                R.id.nav_maps -> MapsFragment()
                R.id.nav_realtime -> RealTimeFragment.newInstance(0)
                R.id.nav_realtime_france -> RealTimeFragment2.newInstance(0)
                R.id.nav_webcams -> WebcamFragment()
                R.id.nav_photos -> PhotosFragment()
                R.id.nav_observations -> ObservationsFragment()
                R.id.nav_settings -> SettingsFragment()
                else -> AboutFragment()
            }, item.title)
        }
        (findCachedViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    private fun isForecast(fragment: Fragment?) =
        fragment is PrevisionsFragment || fragment is PrevisionsExpertFragment || fragment is PrevisionsFragment2

    /**
     * Fits the activity to the screen now shown: the backdrop and the weather background only
     * behind the forecast screens, the pager / list switch only for them, and no page spinner
     * left in the toolbar by a real-time screen.
     */
    private fun onScreenChanged(fragment: Fragment?) {
        forecastShown = isForecast(fragment)
        findCachedViewById(R.id.bg_backdrop)?.visibility = if (forecastShown) View.VISIBLE else View.GONE
        if (!forecastShown) {
            findCachedViewById(R.id.master_layout)?.background = null
        }
        val toolbar = findCachedViewById(R.id.toolbar) as Toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<Spinner>().forEach { toolbar.removeView(it) }
        invalidateOptionsMenu()
    }

    /**
     * The favourite cities: a tap shows the city, or in delete mode removes it.
     */
    inner class CitiesAdapter : RecyclerView.Adapter<CityHolder>() {
        private val faves: List<Pair<String, String>>
            get() = FavesHelper.getFaves(this@MainActivity).toList()

        override fun getItemCount(): Int = faves.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder =
            CityHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_city, parent, false))

        override fun onBindViewHolder(holder: CityHolder, position: Int) {
            val (code, name) = faves[position]
            holder.itemView.tag = code
            holder.itemView.findViewById<TextView>(R.id.drawer_city_name).text = name
            holder.itemView.findViewById<View>(R.id.drawer_city_delete).visibility = if (deleteMode) View.VISIBLE else View.GONE
        }
    }

    inner class CityHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val code = view.tag as String
            if (deleteMode) {
                FavesHelper.removeFave(this@MainActivity, code)
                recyclerAdapter?.notifyDataSetChanged()
                if (code == shownCity) {
                    showHome()
                }
            } else {
                FavesHelper.setCurrentCity(this@MainActivity, code)
                showHome()
                (findCachedViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
            }
        }
    }

    companion object {
        private const val CURRENT_FRAGMENT_TAG = "cur_frag"
    }
}
