/*
 * Shows one city's detailed forecast: a paged horizontal strip of day cards with a header above
 * it, a vertical day list that can replace the strip, a rain map in a WebView, and a dashboard
 * bottom sheet. onStart registers the scroll and data listeners and calls loadData, and onStop
 * undoes the same steps. Each parsed response is stored in previsions, and both adapters read that
 * field at bind time, so refreshing only needs a notify. The header follows the first visible page
 * of the strip. Tapping a row in the vertical list scrolls the strip to the same index and
 * switches back to the pager.
 */
package app.forecast.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.google.android.gms.analytics.HitBuilders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.PrevisionJour
import com.ixsadex.android.datas.bean.Previsions
import com.ixsadex.android.datas.parser.PrevisionsParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.config.ConfigHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.helpers.network.DataHelper
import fr.endofline.citiesweather.helpers.network.ForecastHelper
import ui.login.BaseActivity
import app.dashboard.DashboardAdapter
import app.refresh.RefreshFragment
import fr.endofline.common.ui.view.utils.ListDividerDecoration
import fr.endofline.common.ui.view.utils.ScreenUtils
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlinx.android.synthetic.main.fragment_home_expert.*
import kotlinx.android.synthetic.main.prevision_ensuite_item.view.*
import kotlinx.android.synthetic.main.prevision_item.view.*
import kotlinx.android.synthetic.main.prevision_item_horiz.view.*
import androidx.recyclerview.widget.PagerSnapHelper
import tv.recatch.adsmanager.common.GenericAd
import tv.recatch.adsmanager.common.GenericAdBanner

/**
 * A refreshable screen that also listens to ForecastHelper, whose change callback redraws the rain
 * map.
 */
class PrevisionsExpertFragment : RefreshFragment(), DataHelper.DataChangedListener {

    /**
     * This instance's forecast, so another city's screen never replaces it. It starts non-null,
     * and this class only assigns non-null responses. The !! in both adapters relies on that.
     */
    var previsions: Previsions? = Previsions()

    /**
     * Kept so that onStop can remove the same listener instance that onStart added.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Set in onViewCreated from dashboard_container and configured there once.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * Kept so that onStop can cancel a request that is still running when the fragment stops.
     */
    private var previsionsRequest: XMLGenericRequest<Previsions>? = null
    /**
     * Created on first use and attached again on each response. SnapHelper ignores a second attach
     * to the same RecyclerView, so repeated responses don't stack snapping behaviour.
     */
    private val snapHelper: PagerSnapHelper by lazy {
        PagerSnapHelper()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_expert
    }

    override fun getCityName(): String? {
        // Looks up the favourite's name under the current city code, and falls back to the default
        // city name string when that code is not among the favourites.
        return FavesHelper.getFaves(context).get(cityCodeValue) ?: getString(R.string.city_name)
    }

    override fun logVisibility() {
        super.logVisibility()
        // Records the page view and then redraws the rain map, so the map is reloaded each time
        // the screen becomes visible.
        navigateToPage("Previsions_Expert")
        updateRainMap()
    }

    override fun loadData() {
        // Starts the ForecastHelper update for the same city code. Its completion comes back
        // through onDataChanged, separately from the forecast request built below.
        ForecastHelper.updateData(requireContext(), cityCodeValue)
        previsionsRequest = XMLGenericRequest(
                WebserviceUrlBuilder.getInstance(activity).getPrevisionsUrl(cityCodeValue),
                PrevisionsParser(),
                object : XMLGenericRequest.CustomListener<Previsions> {
                    override fun onResponse(response: Previsions?) {
                        // A response can arrive after the fragment has left its activity. In that
                        // case it is dropped before any view or resource is touched.
                        if (activity == null) {
                            return
                        }

                        if (response != null) {
                            // A null response keeps the previous forecast on screen, and only the
                            // refresh indicator is stopped.
                            previsions = response

                            // The first response creates the adapters. Later ones only notify,
                            // because the adapters read previsions at bind time.
                            if (recyclerViewH?.adapter == null) {
                                recyclerViewH?.adapter = HorizontalForecastAdapter()
                            } else {
                                recyclerViewH?.adapter?.notifyDataSetChanged()
                            }

                            // The header is refreshed here as well as in the scroll listener,
                            // because a new response does not scroll the strip.
                            snapHelper.attachToRecyclerView(recyclerViewH)
                            updateHeaderValues()

                            if (recyclerView?.adapter == null) {
                                recyclerView?.adapter = DailyForecastAdapter()
                            } else {
                                recyclerView?.adapter?.notifyDataSetChanged()
                            }
                        }

                        // Stops the indicator for a null response too, so a pull-to-refresh never
                        // stays spinning.
                        stopRefreshing()
                    }

                    override fun onResponseUpdate(response: Previsions?) {
                        // Update callbacks go through the same path as the first response.
                        onResponse(response)
                    }
                },
                Response.ErrorListener {
                    // On error the indicator is stopped and the forecast already shown is left in
                    // place.
                    stopRefreshing()
                })

        addRequest(previsionsRequest!!)
    }

    override fun onDataChanged(helper: DataHelper) {
        if (helper is ForecastHelper) {
            Handler(Looper.getMainLooper()).post {
                updateRainMap()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        refreshLayout?.let {
            // Pull-to-refresh is enabled only while the rain map is scrolled to its top and the
            // horizontal strip is idle. This keeps a vertical drag on the map, or a half-finished
            // swipe, from starting a refresh.
            scrollListener = ViewTreeObserver.OnScrollChangedListener {
                refreshLayout?.apply {
                    setEnabled(
                            wv_realtime.scrollY == 0 && recyclerViewH?.scrollState == RecyclerView.SCROLL_STATE_IDLE
                    )
                }
            }

            // Added on every start. The removal in onStop keeps listeners from piling up over
            // repeated start and stop cycles.
            it.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

        // Data
        ForecastHelper.addListener(this)

        // Runs after the listener is registered, so the ForecastHelper update that loadData starts
        // can reach onDataChanged.
        loadData()
    }

    override fun onStop() {
        refreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)

        // Cancelling here means no response callback reaches this fragment while it is stopped.
        previsionsRequest?.cancel()

        ForecastHelper.cancelUpdateData()
        ForecastHelper.removeListener(this)

        // Teardown runs in the reverse order of onStart, and the superclass is called last.
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One page per day card. This strip and the vertical list use the same index for the same
        // day.
        recyclerViewH.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerViewH.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reacting to SETTLING as well as IDLE lets the header change while a fling is
                // still snapping, and again once it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    updateHeaderValues()

                    // Tracking
                    recyclerViewH?.layoutManager?.let { layoutManager ->
                        (layoutManager as? LinearLayoutManager)?.let { llmanager ->
                            val position = llmanager.findFirstVisibleItemPosition()
                            // findFirstVisibleItemPosition can return -1 when nothing is laid out.
                            // The label then reads "page -1". After a swipe to the third card it
                            // reads "page 2".
                            val label = "page $position"
                            (activity as BaseActivity).let { activity ->
                                (activity.application as MeteoApplication).let { meteoApp ->
                                    // App
                                    meteoApp.getTracker(MeteoApplication.TrackerName.APP_TRACKER)?.apply {
                                        // The same swipe event goes to both trackers with an
                                        // identical category, action and label.
                                        setScreenName("Previsions_Expert")
                                        send(HitBuilders.EventBuilder()
                                                .setCategory("navigation")
                                                .setAction("swipe")
                                                .setLabel(label)
                                                .build())
                                    }

                                    // Global
                                    meteoApp.getTracker(MeteoApplication.TrackerName.GLOBAL_TRACKER)?.apply {
                                        setScreenName("Previsions_Expert")
                                        send(HitBuilders.EventBuilder()
                                                .setCategory("navigation")
                                                .setAction("swipe")
                                                .setLabel(label)
                                                .build())
                                    }
                                }
                            }
                        }
                    }
                }
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(ListDividerDecoration(context))

        // Bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from<View>(dashboard_container)
        bottomSheetBehavior?.apply {
            // The sheet starts collapsed, with only the dashboard head showing at this height.
            peekHeight = resources.getDimensionPixelOffset(R.dimen.dashboardHeadSize)
            state = BottomSheetBehavior.STATE_COLLAPSED
            setBottomSheetCallback(DashboardSheetCallback())
        }

        recyclerView_dashboard.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The dashboard row scrolls horizontally inside the bottom sheet.
        recyclerView_dashboard.adapter = DashboardAdapter(requireActivity())

        // The map page is drawn over the screen's own background, so the WebView is made
        // transparent.
        wv_realtime.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        wv_realtime.setBackgroundColor(Color.TRANSPARENT)

        //Set web view settings
        wv_realtime.settings.javaScriptEnabled = true
        wv_realtime.settings.displayZoomControls = false
        wv_realtime.webChromeClient = WebChromeClient()
        wv_realtime.webViewClient = WebViewClient()

        wv_realtime.let {
            // Mixed content mode only exists from Lollipop, so older devices skip this setting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) it.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }

        // An empty click listener still marks the view as clickable.
        wv_realtime.setOnClickListener {}
        // A short tap on the rain map opens the matching dashboard item
        wv_realtime.setOnTouchListener(object : View.OnTouchListener {
            // Time of the last ACTION_DOWN, used by ACTION_UP to tell a short tap from a press.
            private var downTime = 0L

            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> downTime = event.eventTime
                    // A gap under 100 ms counts as a tap. Down at 5000 and up at 5080 gives 80 and
                    // opens the rain dashboard item, while an up at 5150 does nothing.
                    MotionEvent.ACTION_UP -> if (event.eventTime - downTime < 100) {
                        (activity as? MainActivity)?.openDashboardItem(getString(R.string.dashboard_key_suivi_pluies))
                    }
                    // Move events are consumed here and never reach the WebView. Down and up
                    // return false, so the WebView still receives them.
                    MotionEvent.ACTION_MOVE -> return true
                }
                return false
            }

        })

        // These views belong to the activity and are shared with other screens, so this screen
        // hides the padders and resizes the curve container each time its view is created.
        activity?.findViewById<View>(R.id.bg_padder_toolbar)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.bg_padder)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.bg_curve_container)?.layoutParams = activity?.findViewById<View>(R.id.bg_curve_container)?.layoutParams?.apply {
            // Falls back to a height of 0 when the fragment has no context.
            height = context?.resources?.getDimensionPixelSize(R.dimen.curve_container_height) ?: 0
        }
    }

    val cityCodeValue: String
        get() {
            // The default city code comes from resources. A "targetCity" argument overrides it, so
            // each instance can show a different city.
            var code = getString(R.string.code_ws)
            val args = arguments
            if (args != null) {
                // A null value stored under the key also falls back to the default code.
                code = args.getString("targetCity", code) ?: code
            }
            return code
        }

    fun updateRainMap() {
        val ctx = context
        if (ctx != null) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(ctx)
            // The rain-forecast preference defaults to true when it was never set, so the cached
            // map is the default path.
            if (preferences.getBoolean(getString(R.string.key_preferences_rain_forecast), true)) {
                val cachedMap = ForecastHelper.getRainForecastMap(requireActivity(), cityCodeValue)
                // Wraps the cached map address in an image tag that fills the width and keeps its
                // aspect ratio, with no margins.
                val formatHtml = "<html>" +
                        "  <head>" +
                        "    <style type=\"text/css\">" +
                        "body{color: #fff; font-size: 0.9em; margin: 0; padding: 0} " +
                        "img { margin: 0; padding: 0; width: 100% !important; height: auto !important; }" +
                        "</style>" +
                        "  </head>" +
                        "  <body>" +
                        "    <img src=\"" + cachedMap + "\" />" +
                        "  </body>" +
                        "</html>"
                wv_realtime?.loadUrl(cachedMap)
                // The HTML page is loaded right after the direct URL, with "about:blank" as its
                // history URL.
                wv_realtime?.loadDataWithBaseURL("https://www.forecast-site.example/", formatHtml, "text/html", "utf-8", "about:blank")
            } else {
                val config = ConfigHelper.with(ctx).getConfig(cityCodeValue)
                // Builds the interactive map URL from the city's config, with zoom disabled and
                // the city code added.
                var previewUrl = "${config?.rains}&disable-zoom=true&city=$cityCodeValue"

                (activity as? BaseActivity)?.let { activity ->
                    if (activity.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) } != PackageManager.PERMISSION_GRANTED &&
                            SettingsHelper.isLocationEnabled(requireActivity())) {
                        AlertDialog.Builder(activity)
                                .setMessage(R.string.ask_preferences_location)
                                .setPositiveButton(R.string.ask_preferences_location_yes) { _, _ -> activity.onLocationYes() }
                                .setNegativeButton(R.string.ask_preferences_location_no) { _, _ -> activity.onLocationNo() }
                                .create().show()
                    } else if (SettingsHelper.isLocationEnabled(activity) && activity.lastLocation != null) {
                        // Coordinates are added only when location is enabled and a last location
                        // is known.
                        previewUrl += "&uLat=${activity.lastLocation?.latitude}&uLon=${activity.lastLocation?.longitude}"
                    }
                }

                wv_realtime?.loadUrl(previewUrl)
            }
        }
    }

    fun showList() {
        // INVISIBLE, not GONE, keeps the pager's space, so switching back does not change the
        // layout.
        previsions_container.visibility = View.INVISIBLE
        recyclerViewContainer.visibility = View.VISIBLE

        (activity as? MainActivity)?.apply {
            // Tells the hosting activity which of the two modes is showing. showPager sets the
            // opposite pair.
            setPagerDisplayed(false)
            setListDisplayed(true)
        }

        // Tracking
        navigateToPage("Previsions/Tab")

        // The banner is set up each time the list is shown. One listener override hides
        // list_ad_view and the other shows it.
        if (SettingsHelper.adsEnabled(context)) {
            list_ad_view.let {
                it.f(GenericAdBanner.a())
                it.e(object : GenericAd.a() {
                    override fun e(error: String?) {
                        list_ad_view?.visibility = View.GONE
                    }

                    override fun f(view: View?) {
                        list_ad_view?.visibility = View.VISIBLE
                    }
                })

                it.k("waterfallBloc", this)
            }
        } else {
            // With ads disabled the banner slot is removed from the layout.
            list_ad_view?.visibility = View.GONE
        }
    }

    fun showPager() {
        recyclerViewContainer.visibility = View.INVISIBLE
        previsions_container.visibility = View.VISIBLE

        (activity as? MainActivity)?.apply {
            setPagerDisplayed(true)
            setListDisplayed(false)
        }
    }

    fun adjustDataHeight() {
        val bannerContainer: View? = activity?.findViewById(R.id.bannerContainer)
        // The bottom banner's height counts only while it is visible, and its layout height is
        // used as given.
        val adHeight = if (bannerContainer != null && bannerContainer.visibility == View.VISIBLE) {
            bannerContainer.layoutParams?.height ?: 0
        } else {
            0
        }

        data_container.layoutParams?.let {
            // Screen height minus status bar and action bar, plus navigation bar, minus banner.
            // For example, 1920 - 63 - 147 + 126 - 150 = 1686 pixels.
            it.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight(context) - ScreenUtils.getActionBarHeight(context) + ScreenUtils.getNavigationBarHeight(context) - adHeight
        }
    }

    fun updateHeaderValues() {
        // The update time is shown only when the forecast carries an ISO date.
        previsions?.dateIso?.let {
            dateMAJ.text = getString(R.string.update, DateUtils.getTimeOnly(it))
        }

        recyclerViewH?.layoutManager?.let { layoutManager ->
            (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.let { position ->
                previsions?.allPrevisions?.getOrNull(max(position, 0))?.let { prevision ->
                    when (prevision) {
                        is PrevisionJour -> {
                            // The formatted date is split on spaces. The first three parts fill
                            // the day, number and month, and a missing part gives empty text.
                            val dates = DateUtils.getDate(prevision.dateIso).split(" ")
                            date_day.text = dates.getOrNull(0)
                            date_day_number.text = dates.getOrNull(1)
                            date_month.text = dates.getOrNull(2)
                            ephem.text = "${prevision.leverSoleil} - ${prevision.coucherSoleil}"

                            // For English app and device the feast line is hidden. Nothing in this
                            // method shows it again.
                            if (CityHelper.isEnglishAppAndDevice(activity)) {
                                fete.visibility = View.GONE
                            }

                            fete.text = prevision.fete

                            // The live temperature pill appears only on today's card and only when
                            // an instant temperature is present.
                            if (DateUtils.isToday(prevision.dateIso) && !TextUtils.isEmpty(prevision.tempInstant)) {
                                // The colours take 0 when the text is no number.
                                var tempValueDec = 0
                                try {
                                    // Rounded to a tenth first, so 12.96 shows as "13" + ".0°".
                                    val tempValue = Math.round(prevision.tempInstant.toFloat() * 10) / 10f
                                    // toInt truncates toward zero: 13.0 gives 13 and -1.3 gives
                                    // -1.
                                    tempValueDec = tempValue.toInt()
                                    val prefix = when {
                                        // Between -1 and 0 the integer part is 0 and would lose
                                        // its sign. For -0.4 the prefix restores it, giving "-0"
                                        // and ".4°".
                                        tempValue < 0 && tempValueDec == 0 -> "-"
                                        else -> ""
                                    }

                                    // The fraction is formatted with the default locale, so it may
                                    // read "0,4" or "0.4". Both replacements turn it into ".4",
                                    // and 13.0 gives ".0".
                                    val tempDevStr = String.format("%.1f", abs(tempValue - tempValueDec))
                                    if (resources.getBoolean(R.bool.display_decimal)) {
                                        current_temp_value.text = prefix + tempValueDec
                                        current_temp_value_dev.text = tempDevStr.replace("0,", ".").replace("0.", ".") + "°"
                                        current_temp_value_dev.visibility = View.VISIBLE
                                    } else {
                                        current_temp_value.text = prefix + tempValueDec + "°"
                                        current_temp_value_dev.visibility = View.GONE
                                    }
                                } catch (nfe: NumberFormatException) {
                                    // A value that is not a number is shown as received, and
                                    // tempValueDec stays 0 for the colours below.
                                    current_temp_value.text = prevision.tempInstant + "°"
                                    current_temp_value_dev.visibility = View.GONE
                                }

                                // Text colour and pill background are both chosen from the
                                // truncated integer temperature.
                                val textColor = this@PrevisionsExpertFragment.requireContext().getColor(PictoHelper.getTextColorTemperature(tempValueDec))
                                current_temp_value.setTextColor(textColor)
                                current_temp_value_dev.setTextColor(textColor)
                                current_temp_label.setTextColor(textColor)
                                PictoHelper.setBackgroundCompat(current_temp_layout, PictoHelper.getPastilleColor(requireContext(), tempValueDec))
                                current_temp_layout.visibility = View.VISIBLE
                                confirm_layout.visibility = View.GONE

                                current_temp_layout.setOnClickListener {
                                    (activity as? MainActivity)?.openDashboardItem(getString(R.string.dashboard_key_temperatures))
                                }
                            } else {
                                current_temp_layout.visibility = View.GONE

                                when {
                                    // A card marked to-be-confirmed wins over uncertain, and each
                                    // uses its own rounded-rect variant. When neither flag is set,
                                    // confirm_layout keeps its previous visibility.
                                    prevision.isAConfirmer -> {
                                        confirm_layout.visibility = View.VISIBLE
                                        confirm_label.text = getString(R.string.confirmer)
                                        PictoHelper.setBackgroundCompat(confirm_layout, PictoHelper.getRoundRectConfirm(requireContext(), 1))
                                    }
                                    prevision.isIncertain -> {
                                        confirm_layout.visibility = View.VISIBLE
                                        confirm_label.text = getString(R.string.incertain)
                                        PictoHelper.setBackgroundCompat(confirm_layout, PictoHelper.getRoundRectConfirm(requireContext(), 2))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paged day cards. There is one card per entry in previsions.previsions, plus a trailing trend
     * card unless the app and device are English.
     */
    inner class HorizontalForecastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            // With 7 days and a non-English setup this returns 8. With English it returns 7, and
            // the trend card never appears.
            return previsions!!.previsions.size + if (!CityHelper.isEnglishAppAndDevice(activity)) 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            // Positions before the day count are day cards (type 0). The single position after
            // them is the trend card (type 1).
            return if (position < previsions!!.previsions.size) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                HorizontalItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.prevision_item_horiz, parent, false))
            } else {
                TendancesItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.prevision_item_horiz_tendances, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val prevision = previsions?.previsions?.getOrNull(position)
            if (prevision != null) {
                // A day card is bound only when both the holder and the entry have the expected
                // types. Otherwise the row keeps its inflated content.
                if (holder is HorizontalItemHolder && prevision is PrevisionJour) {
                    activity?.let { activity ->
                        holder.itemView.pictoMatinH.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoMatin))
                        holder.itemView.pictoApresMidiH.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoApresMidi))
                        holder.itemView.tempMatinH.text = "${prevision.tempMaxMatin}°"
                        holder.itemView.tempApremH.text = "${prevision.tempMaxApresMidi}°"
                        holder.itemView.tempMatinH.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxMatin)))
                        holder.itemView.tempApremH.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxApresMidi)))

                        if (CityHelper.isEnglishAppAndDevice(activity)) {
                            holder.itemView.commentary.visibility = View.INVISIBLE
                        } else {
                            var htmlStr = prevision.commentaire
                            if (resources.getBoolean(R.bool.display_iso)) {
                                // The freezing level is appended directly after the commentary,
                                // for example "Iso 0°C : 2400m".
                                htmlStr += "Iso 0°C : ${prevision.iso}m"
                            }

                            when {
                                // FROM_HTML_MODE_LEGACY is used on N and above. Older versions
                                // fall back to the one-argument call.
                                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N -> holder.itemView.commentary.text = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY)
                                else -> @Suppress("DEPRECATION") holder.itemView.commentary.text = Html.fromHtml(htmlStr)
                            }
                            // Lets links inside the HTML commentary respond to taps.
                            holder.itemView.commentary.movementMethod = LinkMovementMethod.getInstance()
                        }

                        PictoHelper.setBackgroundCompat(holder.itemView.tempMatinH, PictoHelper.getPastilleColor(activity, prevision.tempMaxMatin))
                        PictoHelper.setBackgroundCompat(holder.itemView.tempApremH, PictoHelper.getPastilleColor(activity, prevision.tempMaxApresMidi))

                        // Evening and night are shown together when either pictogram is non-zero,
                        // and both are hidden when both are 0.
                        if (prevision.pictoSoiree != 0 || prevision.pictoNuit != 0) {
                            holder.itemView.containerEvening.visibility = View.VISIBLE
                            holder.itemView.containerNight.visibility = View.VISIBLE
                            holder.itemView.pictoSoireeH.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoSoiree))
                            holder.itemView.pictoNuitH.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoNuit))
                            holder.itemView.tempSoirH.text = "${prevision.tempMaxSoir}°"
                            holder.itemView.tempNuitH.text = "${prevision.tempMaxNuit}°"
                            holder.itemView.tempSoirH.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxSoir)))
                            holder.itemView.tempNuitH.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxNuit)))
                            PictoHelper.setBackgroundCompat(holder.itemView.tempSoirH, PictoHelper.getPastilleColor(activity, prevision.tempMaxSoir))
                            PictoHelper.setBackgroundCompat(holder.itemView.tempNuitH, PictoHelper.getPastilleColor(activity, prevision.tempMaxNuit))
                        } else {
                            holder.itemView.containerEvening.visibility = View.GONE
                            holder.itemView.containerNight.visibility = View.GONE
                        }

                        // Pollution is shown only on today's card and only for a positive index.
                        if (DateUtils.isToday(prevision.dateIso) && prevision.pollution > 0) {
                            PictoHelper.setBackgroundCompat(holder.itemView.current_pollute_value_container, PictoHelper.getPastillePollution(requireContext(), prevision.pollution))
                            val textColorPollution = this@PrevisionsExpertFragment.requireContext().getColor(PictoHelper.getTextColorPollution(prevision.pollution))

                            holder.itemView.current_pollute_value.setTextColor(textColorPollution)
                            holder.itemView.current_pollute_info.text = getString(PictoHelper.getTextPollution(prevision.pollution))
                            holder.itemView.current_pollute_value.text = Integer.toString(prevision.pollution)
                            holder.itemView.container_pollute.visibility = View.VISIBLE
                        } else {
                            holder.itemView.container_pollute.visibility = View.GONE
                        }

                        // The rain line always carries the risk percentage. The cumulative amount
                        // follows on a new line only when the resource flag is set and the risk is
                        // above 0.
                        var pluiesValue = getString(R.string.p_pluie_risque, Integer.toString(prevision.risquePluie)) + "%\n"
                        if (this@PrevisionsExpertFragment.getResources().getBoolean(R.bool.display_cumuls) && prevision.risquePluie > 0) {
                            pluiesValue += getString(R.string.p_pluie_cumuls, prevision.cumulPluies)
                        }

                        holder.itemView.pluieValue.text = pluiesValue
                        holder.itemView.pluiePicto.setImageResource(PictoHelper.getResPictoPluie(requireContext(), prevision.risquePluie))

                        // Gusts of 50 or more are shown with a colour picked from their speed.
                        // Below that the badge is INVISIBLE, so the card keeps its layout.
                        if (prevision.rafales >= 50) {
                            holder.itemView.rafales.visibility = View.VISIBLE
                            holder.itemView.rafales.text = getString(R.string.p_rafales, prevision.rafales.toString())
                            holder.itemView.rafales.setBackgroundColor(this@PrevisionsExpertFragment.requireContext().getColor(PictoHelper.getBackgroundColorVent(prevision.rafales)))
                        } else {
                            holder.itemView.rafales.visibility = View.INVISIBLE
                        }

                        holder.itemView.ventValue.text = getString(PictoHelper.getLibelleDirectionVent(prevision.ventDirection)) + "\n" + getString(PictoHelper.getLibelleForceVent(prevision.ventForce))
                        holder.itemView.ventPicto.setImageResource(PictoHelper.getResPictoVent(requireContext(), prevision.ventDirection, prevision.ventForce))

                        // The seasonal gap shows the text value, and its colours come from the
                        // integer version.
                        if (resources.getBoolean(R.bool.display_ecart)) {
                            holder.itemView.tempEcart.text = "${prevision.ecartSaisonnier}°"
                            holder.itemView.tempEcart.setTextColor(this@PrevisionsExpertFragment.requireContext().getColor(PictoHelper.getTextColorEcartTemperature(prevision.intEcartSaisonnier)))
                            PictoHelper.setBackgroundCompat(holder.itemView.tempEcart, PictoHelper.getRoundRectColorEcartTemperature(requireContext(), prevision.intEcartSaisonnier))
                        }
                    }
                }
                // Day cards stop here, so only the trend card reaches the tag assignment at the
                // end.
                return
            }

            // The trend card is bound only at the position just after the last day, and only when
            // previsionsEnsuite is a list.
            if (position == previsions?.previsions?.size && holder is TendancesItemHolder && previsions?.previsionsEnsuite is List<*>) {
                previsions?.previsionsEnsuite?.getOrNull(0)?.let {
                    // The first two follow-up entries fill the two trend pictograms. A missing
                    // entry leaves its image as inflated.
                    holder.itemView.findViewById<ImageView>(R.id.pictoMatin1).setImageResource(PictoHelper.getResPicto(this@PrevisionsExpertFragment.getActivity(), it.picto))
                }

                previsions?.previsionsEnsuite?.getOrNull(1)?.let {
                    holder.itemView.findViewById<ImageView>(R.id.pictoMatin2).setImageResource(PictoHelper.getResPicto(this@PrevisionsExpertFragment.getActivity(), it.picto))
                }

                val commentaryTv: TextView = holder.itemView.findViewById(R.id.commentary)
                // For English app and device the trend commentary is hidden, but its pictograms
                // are still bound.
                if (CityHelper.isEnglishAppAndDevice(activity)) {
                    commentaryTv.visibility = View.INVISIBLE
                } else {
                    previsions?.previsionsEnsuite?.getOrNull(0)?.commentaire?.let {
                        when {
                            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N -> commentaryTv.text = Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
                            else -> @Suppress("DEPRECATION") commentaryTv.text = Html.fromHtml(it)
                        }
                        commentaryTv.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

            holder.itemView.tag = position
        }
    }

    /**
     * Vertical day list. It uses the same item count and view types as the horizontal adapter, so
     * row i and page i show the same day.
     */
    inner class DailyForecastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return previsions!!.previsions.size + if (!CityHelper.isEnglishAppAndDevice(activity)) 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            return if (position < previsions!!.previsions.size) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                DailyItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.prevision_item, parent, false))
            } else {
                EnsuiteItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.prevision_ensuite_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every holder this adapter creates extends ForecastItemHolder, so each row gets the
            // click handler that jumps to the pager.
            val holderItem = holder as ForecastItemHolder
            val prevision = previsions?.previsions?.getOrNull(position)
            if (prevision != null && holderItem is DailyItemHolder && prevision is PrevisionJour) {
                bindDate(
                        holderItem.itemView.dateItem,
                        holderItem.itemView.dateNumberItem,
                        prevision.dateIso
                )
                holderItem.itemView.pictoMatin.setImageResource(PictoHelper.getResPicto(getActivity(), prevision.pictoMatin))
                holderItem.itemView.pictoAprem.setImageResource(PictoHelper.getResPicto(getActivity(), prevision.pictoApresMidi))
                holderItem.itemView.tempMatin.text = "${prevision.tempMaxMatin}°"
                holderItem.itemView.tempAprem.text = "${prevision.tempMaxApresMidi}°"

                activity?.let { activity ->
                    holderItem.itemView.tempMatin.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxMatin)))
                    holderItem.itemView.tempAprem.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMaxApresMidi)))
                    PictoHelper.setBackgroundCompat(holderItem.itemView.tempMatin, PictoHelper.getPastilleColor(activity, prevision.tempMaxMatin))
                    PictoHelper.setBackgroundCompat(holderItem.itemView.tempAprem, PictoHelper.getPastilleColor(activity, prevision.tempMaxApresMidi))

                    holderItem.itemView.valuePluie.text = "${prevision.risquePluie}%"
                    holderItem.itemView.pictoPluie.setImageResource(PictoHelper.getResPictoPluie(activity, prevision.risquePluie))

                    // To-be-confirmed takes priority over uncertain. Otherwise the badge is
                    // INVISIBLE, so the row keeps its width.
                    if (prevision.isAConfirmer) {
                        PictoHelper.setBackgroundCompat(holderItem.itemView.confirm, PictoHelper.getRoundRectConfirm(activity, 1))
                        holderItem.itemView.confirm.visibility = View.VISIBLE
                    } else if (prevision.isIncertain) {
                        PictoHelper.setBackgroundCompat(holderItem.itemView.confirm, PictoHelper.getRoundRectConfirm(activity, 2))
                        holderItem.itemView.confirm.visibility = View.VISIBLE
                    } else {
                        holderItem.itemView.confirm.visibility = View.INVISIBLE
                    }
                }
            }

            // The follow-up row is bound only at the index just after the last day.
            if (position == previsions?.previsions?.size && holderItem is EnsuiteItemHolder && previsions?.previsionsEnsuite is List<*>) {
                previsions?.previsionsEnsuite?.getOrNull(0)?.let {
                    when {
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N -> holderItem.itemView.commentaire.text = Html.fromHtml(it.commentaire, Html.FROM_HTML_MODE_LEGACY)
                        else -> @Suppress("DEPRECATION") holderItem.itemView.commentaire.text = Html.fromHtml(it.commentaire)
                    }

                    holderItem.itemView.commentaire.movementMethod = LinkMovementMethod.getInstance()

                    bindDate(
                            holderItem.itemView.dateItem1,
                            holderItem.itemView.dateNumberItem1,
                            it.dateIso
                    )

                    holderItem.itemView.findViewById<ImageView>(R.id.pictoMatin1).setImageResource(PictoHelper.getResPicto(this@PrevisionsExpertFragment.getActivity(), it.picto))
                }

                previsions?.previsionsEnsuite?.getOrNull(1)?.let {
                    holderItem.itemView.findViewById<ImageView>(R.id.pictoMatin2).setImageResource(PictoHelper.getResPicto(this@PrevisionsExpertFragment.getActivity(), it.picto))
                }
            }

            // The tag carries the row's index. ForecastItemHolder.onClick reads it to scroll the
            // horizontal strip to that page.
            holderItem.itemView.tag = position
        }

        fun bindDate(dayView: TextView, dayNumberView: TextView, dateIso: String) {
            val cal = Calendar.getInstance()
            // The day of the month is read from the parsed date, and the day name comes from
            // DateUtils' own formatting of the ISO string.
            cal.time = DateUtils.getDay(dateIso)
            dayView.text = DateUtils.getDateDay(dateIso)
            dayNumberView.text = Integer.toString(cal[Calendar.DAY_OF_MONTH])
        }
    }

    /**
     * Base holder for the vertical list. A tap scrolls the strip to the tapped row's index and
     * shows the pager.
     */
    open inner class ForecastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The tag is the position set at bind time. Because both adapters share indices,
            // tapping row 3 opens page 3.
            recyclerViewH.layoutManager?.let { layoutManager ->
                (layoutManager as? LinearLayoutManager)?.scrollToPosition(v?.tag as Int)
            }

            showPager()
            // Posted so that the header is read on a later main-thread pass, after
            // scrollToPosition has had a chance to lay out the new first page.
            Handler(Looper.getMainLooper()).post {
                updateHeaderValues()
            }
        }
    }

    /**
     * Plain holders for the strip. They do not react to taps.
     */
    inner class HorizontalItemHolder(v: View) : RecyclerView.ViewHolder(v)
    /**
     * List holders, day rows and the follow-up row, which inherit the tap-to-pager behaviour.
     */
    inner class DailyItemHolder(itemView: View) : ForecastItemHolder(itemView)
    inner class TendancesItemHolder(v: View) : RecyclerView.ViewHolder(v)
    inner class EnsuiteItemHolder(itemView: View) : ForecastItemHolder(itemView)
}
