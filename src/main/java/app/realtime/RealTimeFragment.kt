/*
 * Shows a station's weather graphs as swipeable pages: one page per graph URL, plus a webcam page
 * and a rain-tracking page. loadData queues an XML request for a GraphesStation. onResponse turns
 * it into the ordered etapes list, keeping only steps that have a URL. It then builds the toolbar
 * spinner titles, installs the main and indicator pager adapters, and can jump to the page whose
 * dashboard key matches the companion value. Page-change listeners keep the main pager, the
 * indicator pager and the spinner in step through currentPage. Views are looked up through
 * findCachedView, whose cache is emptied when the view is destroyed.
 */
package app.realtime

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.volley.Response
import com.android.volley.toolbox.NetworkImageView
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.GraphesStation
import com.ixsadex.android.datas.bean.tempsReel.EtapeDebitPluie
import com.ixsadex.android.datas.bean.tempsReel.EtapeDirectionVent
import com.ixsadex.android.datas.bean.tempsReel.EtapeEnsoleillement
import com.ixsadex.android.datas.bean.tempsReel.EtapeHauteurPluie
import com.ixsadex.android.datas.bean.tempsReel.EtapeHumidite
import com.ixsadex.android.datas.bean.tempsReel.EtapeMoyennePluie
import com.ixsadex.android.datas.bean.tempsReel.EtapePression
import com.ixsadex.android.datas.bean.tempsReel.EtapeRafalesVent
import com.ixsadex.android.datas.bean.tempsReel.EtapeSimple
import com.ixsadex.android.datas.bean.tempsReel.EtapeSuiviPluies
import com.ixsadex.android.datas.bean.tempsReel.EtapeTemperature
import com.ixsadex.android.datas.bean.tempsReel.EtapeTemperatureAuVent
import com.ixsadex.android.datas.bean.tempsReel.EtapeTempsReel
import com.ixsadex.android.datas.bean.tempsReel.EtapeVitesseVent
import com.ixsadex.android.datas.bean.tempsReel.EtapeWebcam2
import com.ixsadex.android.datas.parser.GraphesStationParser
import com.ixsadex.android.datas.volley.FadeInNetworkImageView
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.widget.CustomTextView

import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.app.PictoHelper

import app.refresh.RefreshFragment

import java.util.ArrayList
import java.util.HashMap

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Open so a subclass can change getSectionName, and with it the path passed to navigateToPage,
 * while keeping the loading and paging logic.
 */
open class RealTimeFragment : RefreshFragment() {

    companion object {

        /**
         * Held in the companion, so one value is shared by every instance and the last newInstance
         * call wins; 0 means no page to jump to.
         */
        var dashboardKey = 0

        /**
         * dashboardKey is stored before the fragment is created. It is read when the graph response
         * arrives to choose the opening page.
         */
        fun newInstance(dashboardVisite: Int): RealTimeFragment {
            // Nothing resets this after the jump, so each later response of any instance jumps to
            // the same page again.
            dashboardKey = dashboardVisite
            return RealTimeFragment()
        }
    }

    private val SECTION_NAME_LOCAL = "RealTimeLocal"
    /**
     * Used as the prefix of "<section>/<page>", for example "RealTimeLocal/3", both on page
     * selection and in logVisibility.
     */
    open fun getSectionName() = SECTION_NAME_LOCAL

    /**
     * Builds the graph URL by appending the code_ws string resource to the station graph URL.
     * onResponse rebuilds every page from scratch, while errors only go to showError.
     */
    override fun loadData() {

        val urlsBuilder = WebserviceUrlBuilder.getInstance(activity)
        val url = urlsBuilder.getGraphesStationUrl() + getString(R.string.code_ws)
        val xmlGenericRequest: XMLGenericRequest<GraphesStation> = XMLGenericRequest(url, GraphesStationParser(), object : XMLGenericRequest.CustomListener<GraphesStation> {

            override fun onResponse(result: GraphesStation?) {

                // Read once into a local, so a fragment that is no longer attached skips the
                // rebuild but still reaches stopRefreshing below.
                val activity = activity
                if (result != null && activity != null) {
                    etapes.clear()
                    // ATTENTION, Liste aussi utilisee après reponse complete
                    val webcam = EtapeWebcam2(R.string.webcam, result.localisationWebcam, result.urlWebcam, R.string.dashboard_key_webcam)
                    // Unlike the other steps, this step's URL comes from a string resource rather
                    // than from the response.
                    val suiviPluies = EtapeSuiviPluies(R.string.suivi_pluies, R.string.temps_reel, activity.getString(R.string.url_suiviPluies), R.string.dashboard_key_suivi_pluies)

                    // Each step gets a category title resource, a period subtitle resource and a
                    // URL from the response. Only webcam, suiviPluies and temperatureDay also get
                    // a fourth argument, which the dashboardKey lookup below compares against.
                    val temperatureRT = EtapeTemperature(R.string.temperature, R.string.temps_reel, result.urlTemperatureRT)
                    // Carries dashboard_key_temperatures, so the 24-hour temperature graph is the
                    // opening page for that key, not the real-time one.
                    val temperatureDay = EtapeTemperature(R.string.temperature, R.string.evolution_24h, result.urlTemperatureDay, R.string.dashboard_key_temperatures)
                    val temperatureWeek = EtapeTemperature(R.string.temperature, R.string.evolution_1semaine, result.urlTemperatureWeek)
                    val temperatureMonth = EtapeTemperature(R.string.temperature, R.string.evolution_1mois, result.urlTemperatureMonth)
                    val temperatureYear = EtapeTemperature(R.string.temperature, R.string.evolution_1an, result.urlTemperatureYear)

                    val temperatureVentDay = EtapeTemperatureAuVent(R.string.temperatureAuVent, R.string.evolution_24h, result.urlTemperatureAuVent)

                    val pressionRT = EtapePression(R.string.pression, R.string.temps_reel, result.urlPressionRT)
                    val pressionDay = EtapePression(R.string.pression, R.string.evolution_24h, result.urlPressionDay)
                    val pressionWeek = EtapePression(R.string.pression, R.string.evolution_1semaine, result.urlPressionWeek)
                    val pressionMonth = EtapePression(R.string.pression, R.string.evolution_1mois, result.urlPressionMonth)
                    val pressionYear = EtapePression(R.string.pression, R.string.evolution_1an, result.urlPressionYear)

                    val dirVentRT = EtapeDirectionVent(R.string.direction_vent, R.string.temps_reel, result.urlDirectionVentRT)
                    val dirVentDay = EtapeDirectionVent(R.string.direction_vent, R.string.evolution_24h, result.urlDirectionVentDay)
                    val dirVentWeek = EtapeDirectionVent(R.string.direction_vent, R.string.evolution_1semaine, result.urlDirectionVentWeek)
                    val dirVentMonth = EtapeDirectionVent(R.string.direction_vent, R.string.evolution_1mois, result.urlDirectionVentMonth)
                    val dirVentYear = EtapeDirectionVent(R.string.direction_vent, R.string.evolution_1an, result.urlDirectionVentYear)

                    val forceVentRT = EtapeVitesseVent(R.string.vitesse_vent, R.string.temps_reel, result.urlForceVentRT)
                    val forceVentDay = EtapeVitesseVent(R.string.vitesse_vent, R.string.evolution_24h, result.urlForceVentDay)
                    val forceVentWeek = EtapeVitesseVent(R.string.vitesse_vent, R.string.evolution_1semaine, result.urlForceVentWeek)
                    val forceVentMonth = EtapeVitesseVent(R.string.vitesse_vent, R.string.evolution_1mois, result.urlForceVentMonth)
                    val forceVentYear = EtapeVitesseVent(R.string.vitesse_vent, R.string.evolution_1an, result.urlForceVentYear)

                    val rafalesVentRT = EtapeRafalesVent(R.string.rafale_vent, R.string.temps_reel, result.urlRafalesVentRT)
                    val rafalesVentDay = EtapeRafalesVent(R.string.rafale_vent, R.string.evolution_24h, result.urlRafalesVentDay)
                    val rafalesVentWeek = EtapeRafalesVent(R.string.rafale_vent, R.string.evolution_1semaine, result.urlRafalesVentWeek)
                    val rafalesVentMonth = EtapeRafalesVent(R.string.rafale_vent, R.string.evolution_1mois, result.urlRafalesVentMonth)
                    val rafalesVentYear = EtapeRafalesVent(R.string.rafale_vent, R.string.evolution_1an, result.urlRafalesVentYear)

                    val humiditeRT = EtapeHumidite(R.string.humidite, R.string.temps_reel, result.urlHumiditeRT)
                    val humiditeDay = EtapeHumidite(R.string.humidite, R.string.evolution_24h, result.urlHumiditeDay)
                    val humiditeWeek = EtapeHumidite(R.string.humidite, R.string.evolution_1semaine, result.urlHumiditeWeek)
                    val humiditeMonth = EtapeHumidite(R.string.humidite, R.string.evolution_1mois, result.urlHumiditeMonth)
                    val humiditeYear = EtapeHumidite(R.string.humidite, R.string.evolution_1an, result.urlHumiditeYear)

                    val hauteurPluieRT = EtapeHauteurPluie(R.string.hauteur_pluie, R.string.temps_reel, result.urlPluieHauteurRT)
                    val hauteurPluieDay = EtapeHauteurPluie(R.string.hauteur_pluie, R.string.evolution_24h, result.urlPluieHauteurDay)
                    val hauteurPluieWeek = EtapeHauteurPluie(R.string.hauteur_pluie, R.string.evolution_1semaine, result.urlPluieHauteurWeek)
                    val hauteurPluieMonth = EtapeHauteurPluie(R.string.hauteur_pluie, R.string.evolution_1mois, result.urlPluieHauteurMonth)
                    val hauteurPluieYear = EtapeHauteurPluie(R.string.hauteur_pluie, R.string.evolution_1an, result.urlPluieHauteurYear)

                    val debitPluieRT = EtapeDebitPluie(R.string.hauteur_pluie, R.string.temps_reel, result.urlPluieDebitRT)
                    val debitPluieDay = EtapeDebitPluie(R.string.hauteur_pluie, R.string.evolution_24h, result.urlPluieDebitDay)
                    val debitPluieWeek = EtapeDebitPluie(R.string.hauteur_pluie, R.string.evolution_1semaine, result.urlPluieDebitWeek)
                    val debitPluieMonth = EtapeDebitPluie(R.string.hauteur_pluie, R.string.evolution_1mois, result.urlPluieDebitMonth)
                    val debitPluieYear = EtapeDebitPluie(R.string.hauteur_pluie, R.string.evolution_1an, result.urlPluieDebitYear)

                    val moyennePluieRT = EtapeMoyennePluie(R.string.hauteur_pluie, R.string.temps_reel, result.urlPluieMoyenneRT)
                    val moyennePluieDay = EtapeMoyennePluie(R.string.hauteur_pluie, R.string.evolution_24h, result.urlPluieMoyenneDay)
                    val moyennePluieWeek = EtapeMoyennePluie(R.string.hauteur_pluie, R.string.evolution_1semaine, result.urlPluieMoyenneWeek)
                    val moyennePluieMonth = EtapeMoyennePluie(R.string.hauteur_pluie, R.string.evolution_1mois, result.urlPluieMoyenneMonth)
                    val moyennePluieYear = EtapeMoyennePluie(R.string.hauteur_pluie, R.string.evolution_1an, result.urlPluieMoyenneYear)

                    // The sunshine category has only a 24-hour graph, so it gives at most one
                    // page.
                    val ensoleillement = EtapeEnsoleillement(R.string.ensoleillement, R.string.evolution_24h, result.urlEnsoleillement)

                    // The order of the adds below fixes the page positions. The pager, the
                    // indicator, the spinner titles and the dashboardKey lookup all index into
                    // etapes in this order.
                    etapes.clear()
                    // SUPPRESSION DES PAGES SANS DONNEES
                    if (webcam.newUrlGraphique != null) etapes.add(webcam)
                    if (suiviPluies.newUrlGraphique != null) etapes.add(suiviPluies)

                    // Worked example: with webcam and suiviPluies present and temperatureRT
                    // missing, temperatureDay lands at index 2 and every later page moves up by
                    // one.
                    if (temperatureRT.newUrlGraphique != null) etapes.add(temperatureRT)
                    if (temperatureDay.newUrlGraphique != null) etapes.add(temperatureDay)
                    if (temperatureWeek.newUrlGraphique != null) etapes.add(temperatureWeek)
                    if (temperatureMonth.newUrlGraphique != null) etapes.add(temperatureMonth)
                    if (temperatureYear.newUrlGraphique != null) etapes.add(temperatureYear)

                    if (temperatureVentDay.newUrlGraphique != null) etapes.add(temperatureVentDay)

                    if (pressionRT.newUrlGraphique != null) etapes.add(pressionRT)
                    if (pressionDay.newUrlGraphique != null) etapes.add(pressionDay)
                    if (pressionWeek.newUrlGraphique != null) etapes.add(pressionWeek)
                    if (pressionMonth.newUrlGraphique != null) etapes.add(pressionMonth)
                    if (pressionYear.newUrlGraphique != null) etapes.add(pressionYear)

                    if (dirVentRT.newUrlGraphique != null) etapes.add(dirVentRT)
                    if (dirVentDay.newUrlGraphique != null) etapes.add(dirVentDay)
                    if (dirVentWeek.newUrlGraphique != null) etapes.add(dirVentWeek)
                    if (dirVentMonth.newUrlGraphique != null) etapes.add(dirVentMonth)
                    if (dirVentYear.newUrlGraphique != null) etapes.add(dirVentYear)

                    if (forceVentRT.newUrlGraphique != null) etapes.add(forceVentRT)
                    if (forceVentDay.newUrlGraphique != null) etapes.add(forceVentDay)
                    if (forceVentWeek.newUrlGraphique != null) etapes.add(forceVentWeek)
                    if (forceVentMonth.newUrlGraphique != null) etapes.add(forceVentMonth)
                    if (forceVentYear.newUrlGraphique != null) etapes.add(forceVentYear)

                    if (rafalesVentRT.newUrlGraphique != null) etapes.add(rafalesVentRT)
                    if (rafalesVentDay.newUrlGraphique != null) etapes.add(rafalesVentDay)
                    if (rafalesVentWeek.newUrlGraphique != null) etapes.add(rafalesVentWeek)
                    if (rafalesVentMonth.newUrlGraphique != null) etapes.add(rafalesVentMonth)
                    if (rafalesVentYear.newUrlGraphique != null) etapes.add(rafalesVentYear)

                    if (humiditeRT.newUrlGraphique != null) etapes.add(humiditeRT)
                    if (humiditeDay.newUrlGraphique != null) etapes.add(humiditeDay)
                    if (humiditeWeek.newUrlGraphique != null) etapes.add(humiditeWeek)
                    if (humiditeMonth.newUrlGraphique != null) etapes.add(humiditeMonth)
                    if (humiditeYear.newUrlGraphique != null) etapes.add(humiditeYear)

                    if (hauteurPluieRT.newUrlGraphique != null) etapes.add(hauteurPluieRT)
                    if (hauteurPluieDay.newUrlGraphique != null) etapes.add(hauteurPluieDay)
                    if (hauteurPluieWeek.newUrlGraphique != null) etapes.add(hauteurPluieWeek)
                    if (hauteurPluieMonth.newUrlGraphique != null) etapes.add(hauteurPluieMonth)
                    if (hauteurPluieYear.newUrlGraphique != null) etapes.add(hauteurPluieYear)

                    if (debitPluieRT.newUrlGraphique != null) etapes.add(debitPluieRT)
                    if (debitPluieDay.newUrlGraphique != null) etapes.add(debitPluieDay)
                    if (debitPluieWeek.newUrlGraphique != null) etapes.add(debitPluieWeek)
                    if (debitPluieMonth.newUrlGraphique != null) etapes.add(debitPluieMonth)
                    if (debitPluieYear.newUrlGraphique != null) etapes.add(debitPluieYear)

                    if (moyennePluieRT.newUrlGraphique != null) etapes.add(moyennePluieRT)
                    if (moyennePluieDay.newUrlGraphique != null) etapes.add(moyennePluieDay)
                    if (moyennePluieWeek.newUrlGraphique != null) etapes.add(moyennePluieWeek)
                    if (moyennePluieMonth.newUrlGraphique != null) etapes.add(moyennePluieMonth)
                    if (moyennePluieYear.newUrlGraphique != null) etapes.add(moyennePluieYear)

                    if (ensoleillement.newUrlGraphique != null) etapes.add(ensoleillement)

                    // Titre des categories
                    val enonces = etapes
                        .filter { etape -> etape.newUrlGraphique != null }
                        .map { etape ->
                            val titre = StringBuilder()
                            // Titles read "<category> <period>", for example the temperature text
                            // followed by the 24-hour text. A null or non-positive sousTitre
                            // leaves the category alone, and a null titre throws here.
                            titre.append(getString(etape.titre!!))
                            if (etape.sousTitre != null && etape.sousTitre!! > 0) {
                                titre.append(" ").append(getString(etape.sousTitre!!))
                            }
                            titre.toString()
                        }

                    // Configuration spinner
                    setupSpinner(enonces)

                    // Configuration slider indicator (optimisable ?)
                    findCachedView<ViewPager>(R.id.realtime_pager)?.run { adapter = RealTimePagerAdapter() }
                    // The limit equals the page count, so every indicator item stays instantiated.
                    // The alpha loop in the indicator listener relies on this when it walks the
                    // children.
                    findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.offscreenPageLimit = enonces.size
                    findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.run { adapter = IndicatorPagerAdapter() }

                    // Navigation eventuelle vers une page en particulier
                    if (dashboardKey != 0) {
                        // First match wins. indexOf gives that step's position, which the pager,
                        // spinner and indicator share. When no step matches, the pager stays where
                        // the new adapter puts it.
                        for (etape in etapes) {
                            if (dashboardKey == etape.dashboardKey) {
                                val page = etapes.indexOf(etape)
                                findCachedView<ViewPager?>(R.id.realtime_pager)?.run { currentItem = page }
                                break
                            }
                        }
                    }
                }

                // Runs for a null result as well, so the refresh spinner stops even when no pages
                // were built.
                stopRefreshing()
            }

            // Intermediate updates are ignored; only the complete response in onResponse rebuilds
            // the pages.
            override fun onResponseUpdate(result: GraphesStation?) {

            }
        }, Response.ErrorListener { error ->

            showError("Error : " + error.message)
        })
        // Queued through the parent fragment; the listener above runs when the request completes.
        addRequest(xmlGenericRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The section shows no menu items; the toolbar holds the page spinner added by
        // setupSpinner instead.
        menu.clear()
    }

    /**
     * Recreated on every setupSpinner call. The old one is removed from the toolbar first, so
     * repeated loads do not stack spinners.
     */
    private var pageSpinner: Spinner? = null
    /**
     * Last selected position, written by both pager listeners. IndicatorPagerAdapter reads it to
     * choose the highlighted item, and logVisibility reads it for the reported path.
     */
    private var currentPage: Int = 0

    /**
     * Shared by both pager adapters and the spinner titles; each successful response clears and
     * refills it in a fixed order.
     */
    internal val etapes: ArrayList<EtapeTempsReel> = ArrayList<EtapeTempsReel>()

    /**
     * Maps view id to the view found in the current hierarchy. It is created lazily and cleared in
     * clearViews, so views from a destroyed hierarchy are not handed out.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViews() {
        // Called from onDestroyView; the next lookup searches the new view hierarchy.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returns the cached view or looks it up under the fragment's root view, caching the result.
     * Before onCreateView, or after the view is gone, it returns null and caches nothing. An id
     * that is not found is stored as null and looked up again on every call. The cast is
     * unchecked, so a wrong T fails only where the result is used as T.
     */
    open fun <T : View?> findCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        @Suppress("UNCHECKED_CAST") var cachedView = viewCache!![viewId] as T?
        if (cachedView == null) {
            val view: View? = view
            if (view == null)
                return null

            @Suppress("UNCHECKED_CAST")
            cachedView = view.findViewById<View>(viewId) as T?
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Makes the graph area square, with height equal to screen width. The padding starts the
        // first indicator item at the screen centre minus half an indicator width. Example: width
        // 1080 and indicator width 200 give padding 540 - 100 = 440.
        findCachedView<FrameLayout>(R.id.realtime_pager_container)?.let {

            val width = activity?.resources?.displayMetrics?.widthPixels ?: 0
            findCachedView<FrameLayout>(R.id.realtime_pager_container)?.layoutParams?.height = width

            val padding = width / 2 - resources.getDimensionPixelSize(R.dimen.fake_tab_indicator_realtime_width) / 2
            findCachedView<FrameLayout>(R.id.realtime_pager_indicator_container)?.setPadding(padding, 0, 0, 0)
        }

        val pager = findCachedView<ViewPager?>(R.id.realtime_pager)
        pager?.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

                // Pull-to-refresh is disabled while a horizontal swipe is in progress and enabled
                // again at idle, so a sideways drag does not start a refresh.
                override fun onPageScrollStateChanged(state: Int) {
                    // Manage SwipeRefresh
                    refreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
                }

                // The main pager drives the other components. Setting the spinner fires its
                // listener, which sets the pager to the position it already has, so the chain does
                // not loop back here.
                override fun onPageSelected(position: Int) {
                    // Update others components
                    pageSpinner?.setSelection(position)
                    findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.currentItem = position
                    currentPage = position
                    navigateToPage(getSectionName() + "/" + currentPage)
                }
            })
        }

        val indicatorPager = findCachedView<ViewPager?>(R.id.realtime_pager_indicator)
        indicatorPager?.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

                override fun onPageScrollStateChanged(state: Int) {
                    // Manage SwipeRefresh
                    refreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
                }

                // Indicator taps and swipes are forwarded to the main pager. Every indicator child
                // is dimmed to 0.2, then the child at index position is raised to 1, so the
                // highlight follows child order.
                override fun onPageSelected(position: Int) {
                    // Translate to real pager
                    findCachedView<ViewPager>(R.id.realtime_pager)?.run { currentItem = position }

                    val lastChildIndex = findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.childCount?.minus(1)
                    lastChildIndex?.run {
                        // The range ends at lastChildIndex inclusive. With no
                        // children it becomes 0..-1, which is empty.
                        for (i in 0..this) {
                            val child = findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.getChildAt(i)
                            child?.alpha = 0.2f
                        }
                    }

                    val childAt = findCachedView<ViewPager>(R.id.realtime_pager_indicator)?.getChildAt(position)
                    childAt?.run { alpha = 1f }

                    // Stored here too, so indicator items created later get the right alpha from
                    // IndicatorPagerAdapter.
                    currentPage = position
                }
            })
        }

        // Called last, after the listeners are attached and the cached views exist, so a fast
        // response finds everything in place.
        loadData()
    }

    override fun getLayoutId() = R.layout.fragment_realtime

    override fun logVisibility() {
        super.logVisibility()

        // Reports the same path format as a page selection, using the last known page, which is 0
        // before any selection.
        navigateToPage(getSectionName() + "/" + currentPage)
    }

    /**
     * Needs the host to be a MainActivity with a support action bar: the casts and the !! throw
     * otherwise. The new spinner goes in at index 0 of the toolbar, and its positions match etapes
     * because the titles are built from etapes in order.
     */
    fun setupSpinner(pageTitles: List<String>) {

        // Create adapter based on titles position
        val adapter = ArrayAdapter<String>((activity as AppCompatActivity).supportActionBar!!.themedContext, android.R.layout.simple_spinner_item, android.R.id.text1, pageTitles)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Init spinner, in place of the one of a previous load
        (pageSpinner?.parent as? ViewGroup)?.removeView(pageSpinner)
        pageSpinner = Spinner((activity as MainActivity).supportActionBar?.themedContext)
        pageSpinner?.adapter = adapter
        pageSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                findCachedView<ViewPager?>(R.id.realtime_pager)?.run {
                    // Spinner choices scroll the main pager with animation; its onPageSelected
                    // then updates the indicator.
                    setCurrentItem(position, true)
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) = Unit
        }

        // Add to ActionBar
        ((activity as MainActivity).findCachedViewById(R.id.toolbar) as Toolbar).addView(pageSpinner, 0)
    }

    /**
     * With basic false, as loadData creates it, images load through Volley into a fade-in
     * NetworkImageView. With basic true, Glide loads them into a plain ImageView.
     */
    inner class RealTimePagerAdapter(val basic: Boolean = false) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int = etapes.size

        /**
         * The rain-tracking local URL gets an interactive WebView page; every other URL is shown
         * as an image from PictoHelper.getTimedUrl.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val etape = etapes[position]

            val view: View
            // The !! holds because etapes only receives steps whose newUrlGraphique is non-null.
            val url = etape.newUrlGraphique!!

            if (url != getString(R.string.rt_url_suivi_pluies_local)) {
                val timedUrl = PictoHelper.getTimedUrl(url)
                val layout: Int = if (basic) R.layout.fragment_map_basic else R.layout.fragment_map
                view = LayoutInflater.from(context).inflate(layout, container, false)
                container.addView(view)

                if (basic) {
                    val context = context
                    if (context != null) {
                        // DiskCacheStrategy.DATA keeps the downloaded source data on disk. Nothing
                        // loads if the fragment has no context.
                        Glide.with(context).load(timedUrl).diskCacheStrategy(DiskCacheStrategy.DATA).into(view.findViewById<ImageView>(R.id.mapImageBasic))
                    }
                } else {
                    // The layout must declare mapImage as FadeInNetworkImageView or the cast
                    // throws. If the application is not a MeteoApplication, the loader passed is
                    // null.
                    val networkImageView = view.findViewById<NetworkImageView>(R.id.mapImage) as FadeInNetworkImageView
                    val application = activity?.application as? MeteoApplication
                    networkImageView.setImageUrl(timedUrl, application?.imageLoader)
                }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.fragment_realtime_webview, container, false)
                container.addView(view)

                view.findViewById<WebView>(R.id.rt_webview).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                view.findViewById<WebView>(R.id.rt_webview).setBackgroundColor(Color.TRANSPARENT)

                val webSettings = view.findViewById<WebView>(R.id.rt_webview).settings
                webSettings.javaScriptEnabled = true
                view.findViewById<WebView>(R.id.rt_webview).webChromeClient = WebChromeClient()
                view.findViewById<WebView>(R.id.rt_webview).webViewClient = WebViewClient()

                val width = context?.resources?.displayMetrics?.widthPixels ?: 0
                // setInitialScale takes a percentage. Example: a 1080-pixel-wide screen gives 1080
                // * 98 / 550 = 192 after integer division.
                view.findViewById<WebView>(R.id.rt_webview).setInitialScale((width * 98) / 550)
                // The WebView is as tall as the screen is wide, matching the square container
                // sized in onViewCreated.
                view.findViewById<WebView>(R.id.rt_webview).layoutParams.height = context?.resources?.displayMetrics?.widthPixels ?: 0

                view.findViewById<WebView>(R.id.rt_webview).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                view.findViewById<WebView>(R.id.rt_webview).loadUrl(url)
            }
            return view
        }

        /**
         * Removes exactly the view returned by instantiateItem, which isViewFromObject matches by
         * identity.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
    }

    /**
     * Shows one title per page in a second pager, with the selected title at full opacity and the
     * others dimmed.
     */
    inner class IndicatorPagerAdapter : PagerAdapter() {

        override fun getCount(): Int = etapes.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getPageWidth(position: Int): Float {
            // Two items fit in one screen width, but the last takes a full width so the pager can
            // scroll it into the selected slot. Example: with 5 pages, positions 0 to 3 are 0.5
            // wide and position 4 is 1.
            return if (position >= count - 1) 1f else 0.5f
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.item_pager_indicator_realtime, container, false)

            // Out-of-range positions fall back to an empty step; such an item gets no title, no
            // alpha change and no click handler.
            val source = if (position >= 0 && position <= etapes.lastIndex) etapes[position] else EtapeSimple("", "", "")

            // Shows only the category title, not the period, so items of one category read the
            // same here; a titre of 0 falls back to titreString.
            val title = if (source.titre != 0) getString(source.titre!!) else source.titreString ?: ""

            if (position in etapes.indices) {
                view.findViewById<CustomTextView?>(R.id.title)?.text = title

                // Mark as selected if needed
                view.alpha = if (position == currentPage) 1f else 0.2f

                // Manage callback
                view.setOnClickListener {
                    // Moves the indicator pager, whose listener then moves the main pager, so a
                    // tap updates every component.
                    findCachedView<ViewPager?>(R.id.realtime_pager_indicator)?.setCurrentItem(position, true)
                }
            }

            // Insert in container
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
    }
}
