/*
 * Shows one city's daily forecast in two modes: a swipeable pager with one page per day, or a list
 * of rows that opens the pager on the day tapped. loadData fetches the forecast as XML. Its
 * response handler stores the result in currentPrevisions, gives both the ViewPager and the
 * RecyclerView fresh adapters, picks the page to open and cross-fades the activity background to
 * that day's morning picture. Changing page cross-fades again between the two days' backgrounds.
 * Only when the city code equals the code_ws string does it build a dashboard grid in a hidden
 * bottom sheet, with an ad banner and a floating button that opens the sheet. All view lookups go
 * through an id cache that has to be emptied whenever the view hierarchy is destroyed.
 */
package app.forecast.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dashboard.DashboardAdapter
import app.forecast.pager.ForecastPagerFragment
import app.refresh.RefreshFragment
import app.common.decoration.CityItemDecoration
import fr.endofline.common.ui.view.utils.ScreenUtils
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.PrevisionJour
import com.ixsadex.android.datas.bean.Previsions
import com.ixsadex.android.datas.parser.PrevisionsParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import com.ixsadex.android.widget.CustomTextView
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.helpers.network.DataHelper
import fr.endofline.citiesweather.helpers.network.PhotosHelper
import fr.endofline.citiesweather.helpers.network.StationHelper
import java.util.Calendar
import java.util.HashMap
import tv.recatch.adsmanager.common.GenericAd
import tv.recatch.adsmanager.common.GenericAdBanner
import tv.recatch.adsmanager.view.GenericBannerView

/**
 * Loading runs in onStart and the pending request is cancelled in onPause. targetScreen carries
 * the page to open across a reload. showListLayout and showPagerLayout switch between the two
 * modes, and each one also updates the activity's menus and the floating button.
 */
class PrevisionsFragment2 : RefreshFragment(), DataHelper.DataChangedListener {

    /**
     * Page index the pager jumps to after a response. It starts at 0, moves past a first day dated
     * yesterday, and is overwritten by onResponseUpdate with the page currently shown.
     */
    private var targetScreen = 0
    /**
     * Behaviour of the dashboard container, set up in onViewCreated. It stays collapsed with zero
     * peek height, so it is invisible until the fab expands it.
     */
    private var bottomSheet: BottomSheetBehavior<View>? = null
    /**
     * Only created for the code_ws city and null otherwise, which is why every use goes through a
     * safe call.
     */
    private var dashboardAdapter: DashboardAdapter? = null
    /**
     * Created lazily by getCachedView. It only holds views of the current hierarchy, so clearViews
     * has to run when that hierarchy goes away.
     */
    private var viewCache: MutableMap<Int?, View?>? = null
    /**
     * Kept so that onStop removes the same listener instance that onStart added to the refresh
     * layout's observer.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * The !! lookups in onViewCreated, showListLayout and showPagerLayout require this layout to
     * hold the pager, the list container, the list, the dashboard container and the fab.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_previsions
    }

    /**
     * Empties the map but keeps it, so later lookups search the new hierarchy instead of returning
     * views that belong to a destroyed one.
     */
    override fun clearViews() {
        viewCache?.clear()
    }

    // Caches view lookups by id until clearViews()
    fun getCachedView(id: Int): View? {
        // When getView() is null, the method returns null before storing anything, so calls made
        // before the view exists or after it is destroyed leave the cache untouched.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id missing from the layout stores null. Because the check below tests the stored
        // value and not the key, a null entry is searched again on every call.
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Reads the "targetCity" argument written by newInstance. It falls back to the code_ws string
     * when there are no arguments or no such key. Comparing the result with code_ws decides
     * whether the dashboard and fab are used.
     */
    val cityCode: String
        get() {
            val defaultCode = getString(R.string.code_ws)
            return arguments?.getString("targetCity", defaultCode) ?: defaultCode
        }
    /**
     * Looks the city code up in the favourites map and falls back to the city_name string when the
     * code has no entry.
     */
    override fun getCityName(): String =
        FavesHelper.getFaves(context)[cityCode] ?: getString(R.string.city_name)

    /**
     * Holds the request in flight so onPause can cancel it. Each loadData call replaces it.
     */
    private var previsionsRequest: XMLGenericRequest<Previsions?>? = null

    /**
     * Builds the forecast URL for cityCode, parses the XML reply with PrevisionsParser and passes
     * the request to addRequest. On error the only action is to stop the refresh indicator, so the
     * previous forecast and adapters stay on screen.
     */
    override fun loadData() {
        previsionsRequest = XMLGenericRequest<Previsions?>(
            WebserviceUrlBuilder.getInstance(activity).getPrevisionsUrl(cityCode),
            PrevisionsParser(),
            object : XMLGenericRequest.CustomListener<Previsions?> {
                // Once the fragment has no activity, the handler stops here without reading or
                // changing any view.
                override fun onResponse(prevs: Previsions?) {
                    if (activity == null) {
                        return
                    }

                    if (prevs != null) {
                        // Same issue date and same city as the forecast already held counts as
                        // unchanged. If both adapters are still set, only the refresh stops and
                        // the page the user is on is kept. If either adapter is missing, for
                        // instance after the view was recreated, the data is bound again.
                        if (prevs.dateIso == currentPrevisions?.dateIso
                            && cityCode == prevs.ville
                        ) {
                            val viewPager: ViewPager? =
                                getCachedView(R.id.previsions_pager) as ViewPager?
                            if (((viewPager != null) && (viewPager.getAdapter() != null))) {
                                val recycler: RecyclerView? =
                                    getCachedView(R.id.recyclerView) as RecyclerView?
                                if (((recycler != null) && (recycler.getAdapter() != null))) {
                                    return stopRefreshing()
                                }
                            }
                        }
                        // Stored before the adapters are created, because both adapters read
                        // currentPrevisions to count and bind their items.
                        currentPrevisions = prevs

                        val viewPager: ViewPager? =
                            getCachedView(R.id.previsions_pager) as ViewPager?
                        if (viewPager != null) {
                            // A new adapter rebuilds every day page from the new data. It uses the
                            // child fragment manager, so the page fragments belong to this
                            // fragment.
                            viewPager.setAdapter(DayPagerAdapter(getChildFragmentManager()))
                        }

                        val recycler: RecyclerView? =
                            getCachedView(R.id.recyclerView) as RecyclerView?
                        if (recycler != null) {
                            recycler.setAdapter(PrevisionsAdapter())
                        }

                        // skip a first forecast that is dated yesterday
                        if (((targetScreen == 0) && (prevs.getPrevision(targetScreen) != null))
                            && DateUtils.isYesterday(prevs.getPrevision(targetScreen)?.dateIso)
                        ) {
                            // Only applies while targetScreen is still 0, so a page kept by
                            // onResponseUpdate is not moved. For example, if day 0 is dated
                            // yesterday, the pager opens on index 1.
                            targetScreen++
                        }
                        if (prevs.previsions != null) {
                            val previsionsPager: ViewPager? =
                                getCachedView(R.id.previsions_pager) as ViewPager?
                            if (previsionsPager != null) {
                                // Passes targetScreen while it is below the number of days, and
                                // the number of days otherwise. With 7 days, targetScreen 2 opens
                                // page 2 and targetScreen 9 passes 7, which is the extra page when
                                // the pager counts one.
                                previsionsPager.setCurrentItem(if ((targetScreen < prevs.previsions.size)) targetScreen else prevs.previsions.size)
                            }

                            // Check if previsions exist
                            val previsions = prevs.previsions
                            if (previsions != null) {
                                // getOrNull lets a targetScreen past the day list, such as the
                                // extra page, leave the background as it was.
                                val prevision = previsions.getOrNull(targetScreen)
                                if (prevision != null) {
                                    val context = activity
                                    if (context != null) {
                                        // The background resource is chosen from the morning picto
                                        // of the day that was opened.
                                        val backgroundId = PictoHelper.getResBackground(
                                            context,
                                            (prevision as PrevisionJour).pictoMatin
                                        )
                                        // The first layer is transparent, so the new background
                                        // fades in from nothing over 1000 ms, a slower fade than
                                        // the 300 ms used on page change.
                                        activity?.let { currentActivity ->
                                            val transition = TransitionDrawable(
                                                arrayOf<Drawable?>(
                                                    currentActivity.getDrawable(R.drawable.bg_transparent),
                                                    currentActivity.getDrawable(
                                                        backgroundId
                                                    )
                                                )
                                            )
                                            // With cross-fade on, the first layer fades out while
                                            // the second fades in, instead of the second being
                                            // drawn over a fully drawn first layer.
                                            transition.isCrossFadeEnabled = true
                                            PictoHelper.setBackgroundCompat(
                                                currentActivity.findViewById(R.id.master_layout),
                                                transition
                                            )
                                            transition.startTransition(1000)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Also reached when the parser returns null. In that case the held forecast
                    // stays and only the indicator stops.
                    stopRefreshing()
                }

                // Saves the page currently shown before delegating, so a reload reopens the same
                // day. The yesterday skip can then only act if the user is on page 0.
                override fun onResponseUpdate(response: Previsions?) {
                    var viewPager: ViewPager? =
                        getCachedView(R.id.previsions_pager) as ViewPager?
                    if (viewPager != null) {
                        this@PrevisionsFragment2.targetScreen = viewPager.getCurrentItem()
                    }
                    onResponse(response)
                }
            },
            object : Response.ErrorListener {
                // Error responses change nothing but the refresh indicator.
                override fun onErrorResponse(error: VolleyError?) {
                    stopRefreshing()
                }
            }).also { addRequest(it) }
    }

    /**
     * Callback for the photo and station helpers registered in onViewCreated. It redraws the
     * dashboard grid and does nothing when the grid or its adapter is absent.
     */
    override fun onDataChanged(helper: DataHelper) {
        val recyclerView = getCachedView(R.id.recyclerView_dashboard) as RecyclerView?
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Unregisters from both helpers, which also runs for cities that never registered. It then
     * empties the cache, whose views belong to the hierarchy just destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PhotosHelper.removeListener(this)
        StationHelper.removeListener(this)
        clearViews()
    }

    /**
     * Volley does not deliver a response for a cancelled request, so a paused screen gets no
     * update. A new request is only issued by the next onStart.
     */
    override fun onPause() {
        super.onPause()

        if (previsionsRequest != null) {
            previsionsRequest?.cancel()
        }
    }

    /**
     * The listener is added before loading so onStop can remove it. Every start fetches the
     * forecast again.
     */
    override fun onStart() {
        super.onStart()
        val refreshLayout = refreshLayout
        if (refreshLayout != null) {
            scrollListener = ViewTreeObserver.OnScrollChangedListener { }
            refreshLayout.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
        loadData()
    }

    override fun onStop() {
        val refreshLayout = refreshLayout
        if (refreshLayout != null) {
            val viewTreeObserver = refreshLayout.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
        }
        super.onStop()
    }

    /**
     * The presence of the "object_list" argument chooses list mode, otherwise pager mode. Either
     * call sets the view visibility that updateFab reads later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments?.containsKey("object_list") == true) {
            showListLayout()
        } else {
            showPagerLayout()
        }

        // The !! requires the recyclerView id in the layout. Rows are stacked vertically with the
        // city item decoration.
        val recyclerView: RecyclerView? = getCachedView(R.id.recyclerView) as RecyclerView?
        recyclerView!!.setLayoutManager(LinearLayoutManager(getActivity()))
        recyclerView.addItemDecoration(CityItemDecoration(getContext()))
        ((getCachedView(R.id.previsions_pager)) as ViewPager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            // Page shown before the current selection. It starts at 0, which matches the pager's
            // first page.
            private var lastPosition = 0

            // Pull-to-refresh is only enabled while the pager is idle, so a horizontal swipe being
            // dragged or settling is not taken as a refresh gesture.
            override fun onPageScrollStateChanged(state: Int) {
                refreshLayout?.setEnabled(state == ViewPager.SCROLL_STATE_IDLE)
            }

            override fun onPageSelected(position: Int) {
                //gestion background
                if (lastPosition != position) {
                    // Both days must exist. Selecting the extra page past the day list gives a
                    // null current day, and the background stays as it is.
                    val prevPrevision = currentPrevisions?.previsions?.getOrNull(lastPosition)
                    val currentPrevision = currentPrevisions?.previsions?.getOrNull(position)
                    if (prevPrevision != null && currentPrevision != null) {
                        val context: Context? = context
                        if (context != null) {
                            val initialResBackground = PictoHelper.getResBackground(
                                context,
                                (prevPrevision as PrevisionJour).pictoMatin
                            )
                            val targetResBackground = PictoHelper.getResBackground(
                                context,
                                (currentPrevision as PrevisionJour).pictoMatin
                            )

                            // Fades from the left day's morning background to the new day's
                            // background in 300 ms on master_layout.
                            activity?.let { activity ->
                                val backgroundDrawable = TransitionDrawable(
                                    arrayOf<Drawable?>(
                                        activity.getDrawable(initialResBackground),
                                        activity.getDrawable(targetResBackground)
                                    )
                                )
                                backgroundDrawable.isCrossFadeEnabled = true
                                PictoHelper.setBackgroundCompat(
                                    activity.findViewById(R.id.master_layout),
                                    backgroundDrawable
                                )
                                backgroundDrawable.startTransition(300)
                            }
                        }
                    }
                }

                // Updated even when no fade ran, so the next fade starts from the page actually
                // left.
                lastPosition = position

                // In a non-English setup the menu is hidden on the last page: with 7 days plus the
                // extra page the count is 8, so it hides at position 7. In an English setup the
                // subtraction is 0 and no valid position equals the count, so the menu stays
                // visible.
                val main = getActivity() as? MainActivity
                if (main != null) {
                    val viewPager = getCachedView(R.id.previsions_pager) as ViewPager?
                    main.setPagerMenuVisible(
                        (position != (viewPager!!.getAdapter()
                            ?.getCount() ?: 0) - (if (CityHelper.isEnglishAppAndDevice(main)) 0 else 1))
                    )
                }
            }
        })

        // The dashboard, its listeners and its banner are only set up for the code_ws city. For
        // any other city the grid gets no adapter and onDataChanged finds nothing to refresh.
        if (getString(R.string.code_ws) == this.cityCode) {
            val rvDashboard = getCachedView(R.id.recyclerView_dashboard) as RecyclerView?
            rvDashboard?.setHasFixedSize(true)
            // The grid's span count comes from the dashboard_items_rows integer resource.
            rvDashboard?.layoutManager = GridLayoutManager(
                getActivity(),
                resources.getInteger(R.integer.dashboard_items_rows)
            )

            val context = getContext()
            if (context != null) {
                val dividerH = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                val dividerV = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                // Both dividers share one drawable and are only added when that drawable loads.
                context.getDrawable(R.drawable.recycler_divider)?.let {drawable ->
                    dividerH.setDrawable(drawable)
                    dividerV.setDrawable(drawable)
                    rvDashboard?.addItemDecoration(dividerH)
                    rvDashboard?.addItemDecoration(dividerV)
                }
                // The adapter is reloaded before being attached, so the grid shows data on its
                // first layout.
                dashboardAdapter = DashboardAdapter(context)
                dashboardAdapter?.reload()
                rvDashboard?.adapter = dashboardAdapter

                // While a drag is running the adapter is collapsed and redrawn. When the drag goes
                // idle it is expanded again and reloaded.
                val dragCallback: ItemTouchHelper.Callback = object : DragCallback(
                    15,
                    0,
                    15,
                    0
                ) {
                    override fun onDragStart() {
                        dashboardAdapter?.isCollapsed = true
                        dashboardAdapter?.notifyDataSetChanged()
                    }

                    override fun onIdleStart() {
                        dashboardAdapter?.isCollapsed = false
                        dashboardAdapter?.reload()
                    }
                }
                // Attaches the drag handling to the same dashboard recycler the adapter was set
                // on.
                val touchHelper = ItemTouchHelper(dragCallback)
                touchHelper.attachToRecyclerView(
                    getCachedView(R.id.recyclerView_dashboard) as RecyclerView?
                )
            }

            // Both registrations are removed in onDestroyView, so they last only as long as this
            // view.
            PhotosHelper.addListener(this)
            StationHelper.addListener(this)

            // When ads are enabled, the callbacks below show or hide the dash_ad_view container.
            // When ads are disabled, that container is hidden straight away.
            if (SettingsHelper.adsEnabled(context)) {
                val adViewDFP = getCachedView(R.id.dash_ad_view) as GenericBannerView?
                adViewDFP!!.f(GenericAdBanner.a())
                adViewDFP.e(object : GenericAd.a() {
                    override fun f(view: View?) {
                        val layout = getCachedView(R.id.dash_ad_view) as FrameLayout?
                        layout?.visibility = View.VISIBLE
                    }

                    override fun e(message: String?) {
                        val layout = getCachedView(R.id.dash_ad_view) as FrameLayout?
                        layout?.visibility = View.GONE
                    }
                })
                adViewDFP.k("waterfallBloc", this)
            } else {
                val layout = getCachedView(R.id.dash_ad_view) as FrameLayout?
                layout?.visibility = View.GONE
            }
        }

        // Sized before the bottom sheet is configured, based on the banner visibility at this
        // moment.
        adjustContainerHeight()

        // Bottom Sheet
        bottomSheet =
            BottomSheetBehavior.from(getCachedView(R.id.dashboard_container)!!)
        bottomSheet?.also {
            // A zero peek height together with the collapsed state hides the sheet completely. It
            // only appears when the fab sets it to expanded.
            it.peekHeight = 0
            it.state = BottomSheetBehavior.STATE_COLLAPSED
            it.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Expanding shows the grid uncollapsed and collapsing reloads it. Dragging,
                // settling and the other states change nothing.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        dashboardAdapter?.also { adapter ->
                            adapter.isCollapsed = false
                            adapter.notifyDataSetChanged()
                        }
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dashboardAdapter?.reload()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        (getCachedView(R.id.fab) as FloatingActionButton).setOnClickListener(View.OnClickListener { _: View? ->
            bottomSheet?.state =
                BottomSheetBehavior.STATE_EXPANDED
        })

        // Called after the mode is chosen, because the fab depends on whether the pager is
        // visible.
        updateFab()

        //Padding
        activity?.findViewById<View?>(R.id.bg_padder_toolbar)?.let { viewBgPadder ->
            viewBgPadder.visibility = View.VISIBLE
        }

        //Padding
        activity?.findViewById<View?>(R.id.bg_padder)?.let { viewBgPadder ->
            viewBgPadder.visibility = View.VISIBLE
        }

        // The legacy height is applied only when the curve container exists. It falls back to 0
        // when the fragment has no context.
        val bgCurveBgContainer = activity?.findViewById<View?>(R.id.bg_curve_container)
        if (bgCurveBgContainer != null) {
            activity
                ?.findViewById<View?>(R.id.bg_curve_container)
                ?.let { curveContainer ->
                    curveContainer.layoutParams = curveContainer.layoutParams?.also { params ->
                        params.height = context?.resources?.getDimensionPixelSize(R.dimen.curve_container_legacy_height) ?: 0 //legacy height
                    }
                }

        }
    }

    /**
     * INVISIBLE keeps the pager's size in the layout while the list container shows. The
     * activity's pager menu is turned off and its list menu on, and the page name goes to
     * navigateToPage.
     */
    fun showListLayout() {
        getCachedView(R.id.previsions_pager)!!.visibility = View.INVISIBLE
        getCachedView(R.id.recyclerViewContainer)!!.visibility = View.VISIBLE

        val activity = getActivity() as? MainActivity
        if (activity != null) {
            activity.setPagerMenuVisible(false)
            activity.setListMenuVisible(true)
        }

        navigateToPage("Previsions/Tab")

        // Same banner handling as on the dashboard, applied to the list_ad_view container.
        if (SettingsHelper.adsEnabled(getContext())) {
            val adViewDFP = this.getCachedView(R.id.list_ad_view) as GenericBannerView?
            adViewDFP!!.f(GenericAdBanner.a())
            adViewDFP.e(object : GenericAd.a() {
                override fun f(view: View?) {
                    val layout = getCachedView(R.id.list_ad_view) as FrameLayout?
                    layout?.visibility = View.VISIBLE
                }

                override fun e(message: String?) {
                    val layout = getCachedView(R.id.list_ad_view) as FrameLayout?
                    layout?.visibility = View.GONE
                }
            })
            adViewDFP.k("waterfallBloc", this)
        } else {
            val layout = getCachedView(R.id.list_ad_view) as FrameLayout?
            layout?.visibility = View.GONE
        }

        // The pager is now invisible, so updateFab hides the fab.
        updateFab()
    }

    /**
     * The reverse of showListLayout. updateFab runs after the pager becomes visible, so it can
     * show the fab.
     */
    fun showPagerLayout() {
        getCachedView(R.id.recyclerViewContainer)!!.visibility = View.INVISIBLE
        getCachedView(R.id.previsions_pager)!!.visibility = View.VISIBLE

        updateFab()

        val activity = getActivity() as? MainActivity
        if (activity != null) {
            activity.setPagerMenuVisible(true)
            activity.setListMenuVisible(false)
        }
    }

    /**
     * The banner height is only subtracted when bannerContainer is visible. For example, a 1920 px
     * screen with a 72 px status bar and a 168 px action bar gives 1680, plus a 150 px ad unit,
     * minus a visible 150 px banner, giving 1680.
     */
    fun adjustContainerHeight() {
        //adjust size of containers
        val adMobContainer = activity?.findViewById<View?>(R.id.bannerContainer)
        var adMobHeight = 0
        if (adMobContainer?.visibility == View.VISIBLE) {
            adMobHeight = adMobContainer.layoutParams?.height ?: 0
        }

        getCachedView(R.id.data_container)?.let { container ->
            val screenOffset = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight(context) - ScreenUtils.getActionBarHeight(context)
            val containerHeight = ScreenUtils.getAdUnitHeight(context) + screenOffset - adMobHeight
            container.layoutParams?.height = containerHeight
        }

    }

    /**
     * The fab is only shown for the code_ws city, when the activity has a drawer_layout and the
     * pager is visible. Every other case hides it.
     */
    fun updateFab() {
        if (cityCode != getString(R.string.code_ws)) {
            (getCachedView(R.id.fab) as FloatingActionButton?)?.hide()
        } else {
            // the button is only shown in pager mode when the drawer layout is present
            if (activity?.findViewById<View?>(R.id.drawer_layout) != null) {
                val viewPager = getCachedView(R.id.previsions_pager) as ViewPager
                if (viewPager.visibility == View.VISIBLE) {
                    (getCachedView(R.id.fab) as FloatingActionButton?)?.show()
                    return
                }
            }
            (getCachedView(R.id.fab) as FloatingActionButton?)?.hide()
        }
    }

    /**
     * Counts one page per day, plus one extra page when previsionsEnsuite has items and the setup
     * is not English. With 7 days that gives 8 pages, or 7 in English.
     */
    private inner class DayPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            var count = 0
            if (currentPrevisions != null) {
                val size = currentPrevisions!!.previsions.size
                if (currentPrevisions!!.previsionsEnsuite != null
                    && currentPrevisions!!.previsionsEnsuite.size > 0
                    && !CityHelper.isEnglishAppAndDevice(activity)
                ) {
                    count = 1
                }
                count += size
            }
            return count
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles are 1-based: position 0 gives "Jour 1".
            return "Jour " + (position + 1)
        }

        /**
         * Each page is a new ForecastPagerFragment with its position and the forecast date.
         * Positions below the day count get that day, and the extra page gets the whole
         * previsionsEnsuite list, all passed as Serializable arguments.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment? = ForecastPagerFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putString(
                "dateMAJ",
                currentPrevisions!!.dateIso
            )
            if (position < currentPrevisions!!.previsions!!.size) {
                args.putSerializable(
                    "object",
                    currentPrevisions!!.getPrevision(position)
                )
            } else {
                args.putSerializable(
                    "object",
                    currentPrevisions!!.previsionsEnsuite
                )
            }

            fragment!!.setArguments(args)
            return fragment
        }
    }

    /**
     * View type 0 is a day row and type 1 is the single row after the days, which shows the later
     * outlook.
     */
    private inner class PrevisionsAdapter : RecyclerView.Adapter<TabViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return if (position < currentPrevisions!!.previsions.size) 0 else 1
        }

        /**
         * The extra row is counted whenever the setup is not English, whatever the size of
         * previsionsEnsuite. Its binding skips entries that are missing.
         */
        override fun getItemCount(): Int {
            return currentPrevisions!!.previsions.size + (if ((CityHelper.isEnglishAppAndDevice(activity))) 0 else 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            return if (viewType == 0) PrevisionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.prevision_item, parent, false)
            ) else EnsuiteViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.prevision_ensuite_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            //previsions
            if (currentPrevisions?.previsions?.getOrNull(position) != null) {
                val prevision =
                    (if (position < currentPrevisions!!.previsions.size) currentPrevisions!!.previsions[position] else null)
                // The holder must use the day layout and the item must be a PrevisionJour for its
                // fields to be read.
                if (holder is PrevisionViewHolder && prevision is PrevisionJour) {

                    //date
                    val dateItem = holder.itemView.findViewById<CustomTextView>(R.id.dateItem)
                    val dateNumber =
                        holder.itemView.findViewById<CustomTextView>(R.id.dateNumberItem)
                    bindDate(dateItem, dateNumber, prevision.dateIso)

                    //Picto 1
                    (holder.itemView.findViewById<View?>(R.id.pictoMatin) as ImageView).setImageResource(
                        PictoHelper.getResPicto(activity, prevision.pictoMatin)
                    )

                    //Picto 2
                    (holder.itemView.findViewById<View?>(R.id.pictoAprem) as ImageView).setImageResource(
                        PictoHelper.getResPicto(activity, prevision.pictoApresMidi)
                    )

                    //Temperatures
                    (holder.itemView.findViewById<View?>(R.id.tempMatin) as TextView).text =
                        StringBuilder().append(prevision.tempMaxMatin).append('\u00B0').toString()
                    (holder.itemView.findViewById<View?>(R.id.tempAprem) as TextView).text =
                        StringBuilder().append(prevision.tempMaxApresMidi).append('\u00B0').toString()

                    // Text colours and pastille backgrounds come from each half-day's maximum
                    // temperature. The rain value is shown as a percentage beside its picto.
                    val context: Context? = activity
                    if (context != null) {
                        (holder.itemView.findViewById<View?>(R.id.tempMatin) as TextView).setTextColor(
                            context.getColor(
                                PictoHelper.getTextColorTemperature(prevision.tempMaxMatin)
                            )
                        )
                        (holder.itemView.findViewById<View?>(R.id.tempAprem) as TextView).setTextColor(
                            context.getColor(
                                PictoHelper.getTextColorTemperature(prevision.tempMaxApresMidi)
                            )
                        )
                        PictoHelper.setBackgroundCompat(
                            holder.itemView.findViewById<View?>(R.id.tempMatin) as TextView,
                            PictoHelper.getPastilleColor(
                                context,
                                prevision.tempMaxMatin
                            )
                        )
                        PictoHelper.setBackgroundCompat(
                            holder.itemView.findViewById<View?>(R.id.tempAprem) as TextView,
                            PictoHelper.getPastilleColor(
                                context,
                                prevision.tempMaxApresMidi
                            )
                        )

                        (holder.itemView.findViewById<View?>(R.id.valuePluie) as TextView).text =
                            StringBuilder().append(
                                prevision.risquePluie
                            ).append('%')
                                .toString()
                        (holder.itemView.findViewById<View?>(R.id.pictoPluie) as ImageView?)!!.setImageResource(
                            PictoHelper.getResPictoPluie(
                                context,
                                prevision.risquePluie
                            )
                        )

                        (holder.itemView.findViewById<View?>(R.id.confirm))!!.also {conf ->
                            if (prevision.isAConfirmer) {

                                // isAConfirmer is tested first, so a day flagged both ways gets
                                // style 1.
                                PictoHelper.setBackgroundCompat(
                                    conf,
                                    PictoHelper.getRoundRectConfirm(
                                        context,
                                        1
                                    )
                                )
                                conf.visibility = View.VISIBLE
                            } else if (prevision.isIncertain) {
                                PictoHelper.setBackgroundCompat(
                                    conf,
                                    PictoHelper.getRoundRectConfirm(
                                        context,
                                        2
                                    )
                                )
                                conf.visibility = View.VISIBLE
                            } else {
                                // INVISIBLE rather than GONE keeps the badge's space, so the rows
                                // stay aligned.
                                conf.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }

            //previsionsEnsuite
            if ((currentPrevisions?.previsions?.size == position && holder is EnsuiteViewHolder) && currentPrevisions?.previsionsEnsuite is List<*>) {
                // Only binds at the position equal to the day count, with the ensuite holder. The
                // first entry supplies the comment, the date and the first picto, and the second
                // entry only supplies the second picto.
                currentPrevisions?.previsionsEnsuite?.getOrNull(0)?.let { ensuite ->
                    // commentaire
                    val commentaire = ensuite.commentaire
                    val commentaireVue =
                        holder.itemView.findViewById<TextView?>(R.id.commentaire)
                    // The flags overload of Html.fromHtml exists from API 24, and older versions
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        commentaireVue.setText(
                            Html.fromHtml(
                                commentaire,
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        )
                    } else {
                        commentaireVue.setText(Html.fromHtml(commentaire))
                    }

                    // Makes links in the HTML comment respond to taps.
                    commentaireVue.setMovementMethod(LinkMovementMethod.getInstance())

                    // date
                    val dateItem =
                        holder.itemView.findViewById<CustomTextView>(R.id.dateItem1)
                    val dateNumber =
                        holder.itemView.findViewById<CustomTextView>(R.id.dateNumberItem1)
                    bindDate(dateItem, dateNumber, ensuite.dateIso)

                    // picto 1
                    (holder.itemView.findViewById<View?>(R.id.pictoMatin1) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            activity,
                            ensuite.picto
                        )
                    )
                }

                // picto 2
                currentPrevisions?.previsionsEnsuite?.getOrNull(1)?.let { ensuite ->
                    (holder.itemView.findViewById<View?>(R.id.pictoMatin2) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            activity,
                            ensuite.picto
                        )
                    )
                }
            }

            // Set on every bind because holders are recycled. TabViewHolder.onClick reads this
            // tag, so tapping row n opens pager page n, and the extra row opens the extra page.
            holder.itemView.setTag(position)
        }

        /**
         * The day label comes from DateUtils.getDateDay. The number is the day of month of the
         * parsed date in the default calendar, so a date on the 5th shows "5".
         */
        private fun bindDate(tvDate: TextView, tvDateNumber: TextView, dateIso: String) {
            //date
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(DateUtils.getDay(dateIso))
            tvDate.text = DateUtils.getDateDay(dateIso)
            tvDateNumber.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
        }
    }

    /**
     * Each row handles its own clicks. onClick depends on the Int tag set in onBindViewHolder.
     */
    open inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Switches to pager mode first, then jumps to the tapped row's page.
         */
        override fun onClick(view: View?) {
            showPagerLayout()
            (getCachedView(R.id.previsions_pager) as ViewPager?)
                ?.setCurrentItem(
                    view?.tag as Int
                )
        }
    }

    /**
     * Only exists so that binding and view types can tell day rows from the later-outlook row.
     */
    inner class PrevisionViewHolder(itemView: View) : TabViewHolder(itemView)

    inner class EnsuiteViewHolder(itemView: View) : TabViewHolder(itemView)

    /**
     * This instance's forecast, so another city's screen never replaces it. It starts as an empty
     * Previsions rather than null, so the adapters' !! dereferences hold before the first response.
     */
    private var currentPrevisions: Previsions? = Previsions()

    /**
     * Stores the id under "targetCity", the key cityCode reads. A fresh fragment has no arguments,
     * so a new Bundle is used.
     */
    companion object {
        @JvmStatic
        fun newInstance(cityId: String): PrevisionsFragment2 {
            val frag = PrevisionsFragment2()
            val args = frag.getArguments() ?: Bundle()

            args.putString("targetCity", cityId)

            frag.setArguments(args)
            return frag
        }
    }
}
