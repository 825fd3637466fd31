/*
 * Shows one city's multi-day forecast, either as a pager with one fragment per day or as a
 * clickable list, with a dashboard grid in a bottom sheet and an optional ad banner. onStart calls
 * loadData, which sends an XML request for the city id in the arguments. onResponse stores the
 * parsed result in currentPrevisions and rebuilds both adapters, which read that shared field
 * whenever they bind. onPause cancels the pending request, and the listeners added in onStart and
 * onViewCreated are removed in onStop and onDestroyView. Changing page cross-fades the activity's
 * master_layout background between the morning pictos of the two days.
 */
package app.forecast.ui

import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dashboard.DashboardAdapter
import app.forecast.auto.PrevisionAutoDayFragment
import app.refresh.RefreshFragment
import com.android.volley.Response
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.datas.bean.Previsions
import com.ixsadex.android.datas.parser.meteovilles.PrevisionsAutoParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import app.common.decoration.CityItemDecoration
import fr.endofline.common.ui.view.utils.ScreenUtils
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.config.FavesHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.helpers.network.DataHelper
import fr.endofline.citiesweather.helpers.network.PhotosHelper
import fr.endofline.citiesweather.helpers.network.StationHelper
import fr.endofline.citiesweather.ui.activity.DetailActivity
import kotlinx.android.synthetic.main.fragment_previsions.*
import kotlinx.android.synthetic.main.prevision_item.view.*
import androidx.fragment.app.FragmentStatePagerAdapter
import java.io.Serializable
import java.util.Calendar
import tv.recatch.adsmanager.common.GenericAd
import tv.recatch.adsmanager.common.GenericAdBanner

/**
 * As a DataHelper.DataChangedListener, the fragment receives onDataChanged calls from PhotosHelper
 * and StationHelper between the addListener calls in onViewCreated and the removeListener calls in
 * onDestroyView.
 */
class PrevisionsFragment : RefreshFragment(), DataHelper.DataChangedListener {

    // region override / life cycle

    override fun getLayoutResId() = R.layout.fragment_previsions

    /**
     * The setup order matters: the list or pager choice runs first and calls updateFabVisibility,
     * and the fab state is computed again at the end. If arguments is null, neither showList nor
     * showPager runs and both views keep their layout visibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // show the list or the pager
        arguments?.let {
            // Only the presence of the "object_list" key counts, not its value; newInstance never
            // adds it, so fragments built there show the pager.
            if (it.containsKey("object_list")) {
                this.showList()
            } else {
                this.showPager()
            }
        }

        // setup recycler
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(CityItemDecoration(context))

        // set page listener
        previsions_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // This is the last selected page, held by the listener object so a fade runs only on a
            // real change. It starts at 0, so selecting page 0 first does nothing.
            var currentPosition = 0

            override fun onPageScrollStateChanged(state: Int) {
                // only enable swipe to refresh when the pager is idle
                refreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageSelected(position: Int) {
                if (currentPosition != position) {
                    // getOrNull returns null for a position outside the loaded days instead of
                    // throwing; then no fade runs, but currentPosition is still updated.
                    val previous = currentPrevisions?.previsions?.getOrNull(currentPosition)
                    val next = currentPrevisions?.previsions?.getOrNull(position)
                    if (previous != null && next != null) {
                        context?.let {
                            // Both backgrounds come from the day's morning picto (pictoAM), the
                            // same field loadData uses when it sets the first background.
                            val fromRes = PictoHelper.getResBackground(it, (previous as PrevisionAutoJour).pictoAM)
                            val toRes = PictoHelper.getResBackground(it, (next as PrevisionAutoJour).pictoAM)
                            // cross fade the background between the two days
                            this@PrevisionsFragment.context?.let { ctx ->
                                val drawable = TransitionDrawable(
                                    arrayOf(ContextCompat.getDrawable(ctx, fromRes), ContextCompat.getDrawable(ctx, toRes))
                                )
                                // With cross fade on, the previous day's image fades out while the
                                // new one fades in, rather than the new layer being drawn over the
                                // old one.
                                drawable.setCrossFadeEnabled(true)
                                PictoHelper.setBackgroundCompat(activity?.findViewById<View>(R.id.master_layout), drawable)
                                // The drawable starts on layer 0 (the previous day) and reaches
                                // layer 1 (the selected day) after 300 milliseconds.
                                drawable.startTransition(300)
                            }
                        }
                    }
                }
                // This is updated even when no fade ran, so the next fade starts from the page
                // that is actually shown.
                currentPosition = position
            }
        })

        // dashboard
        recyclerView_dashboard.setHasFixedSize(true)
        // The integer resource is the grid's span count. With the default vertical orientation, it
        // is the number of columns.
        recyclerView_dashboard.layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.dashboard_items_rows))
        context?.let {
            val divider = ContextCompat.getDrawable(it, R.drawable.recycler_divider)
            if (divider != null) {
                // Two decorations share one drawable, so lines are drawn both between columns and
                // between rows. If the drawable cannot be loaded, no dividers are added.
                val dividerItemDecorationHorizontal = DividerItemDecoration(it, DividerItemDecoration.HORIZONTAL)
                val dividerItemDecorationVertical = DividerItemDecoration(it, DividerItemDecoration.VERTICAL)
                dividerItemDecorationHorizontal.setDrawable(divider)
                dividerItemDecorationVertical.setDrawable(divider)
                recyclerView_dashboard.addItemDecoration(dividerItemDecorationHorizontal)
                recyclerView_dashboard.addItemDecoration(dividerItemDecorationVertical)
            }
        }
        activity?.let {
            dashboardAdapter = DashboardAdapter(it)
        }
        // If activity is null, dashboardAdapter stays null and the grid gets no adapter, because
        // every later use goes through ?.
        dashboardAdapter?.collapse()
        recyclerView_dashboard.adapter = dashboardAdapter

        // dashboard drag and drop
        val touchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        ) {
            // ItemTouchHelper calls this after onMove accepts a move. It passes the two positions
            // to moveItem so the adapter's order matches what was dragged.
            override fun onMoved(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                fromPos: Int,
                target : RecyclerView.ViewHolder,
                toPos: Int,
                x: Int,
                y: Int
            ) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
                dashboardAdapter?.moveItem(fromPos, toPos)
            }

            // Every move is accepted, so an item can be dropped on any other cell in any of the
            // four drag directions. The reorder itself is done in onMoved.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ) = true

            // The swipe directions passed to the callback are 0, so swiping is disabled.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
        }
        ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView_dashboard)

        // add listeners
        PhotosHelper.addListener(this)
        // Both helpers notify through onDataChanged, and that method only refreshes the dashboard
        // grid.
        StationHelper.addListener(this)

        // Ads
        if (SettingsHelper.adsEnabled(context)) {
            // The banner is set up only when SettingsHelper reports ads as enabled for this
            // context.
            dash_ad_view.f(GenericAdBanner.a())
            // This callback hides the banner when it receives an adDisplayError string and shows
            // it when it receives an ad View. Both use ?. because the view may be gone when they
            // are called.
            dash_ad_view.e(object : GenericAd.a() {
                override fun e(adDisplayError: String) {
                    dash_ad_view?.visibility = View.GONE
                }

                override fun f(adView: View) {
                    dash_ad_view?.visibility = View.VISIBLE
                }
            })
            dash_ad_view.k("waterfallBloc", this@PrevisionsFragment)
        } else {
            dash_ad_view?.visibility = View.GONE
        }

        // set data height
        adjustDataHeight()

        // set bottomsheet
        bottomSheetBehavior = BottomSheetBehavior.from<View>(dashboard_container)
        if (bottomSheetBehavior != null) {

            // With a peek height of 0, the collapsed sheet is fully hidden. The dashboard can then
            // only be opened by the fab, which sets STATE_EXPANDED.
            bottomSheetBehavior!!.peekHeight = 0
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED

            val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // Expanding clears collapsed and rebinds every item to show the full
                        // dashboard. Collapsing leaves the item change to the adapter's
                        // collapse(). Other states, such as dragging or settling, change nothing.
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            dashboardAdapter?.let {
                                it.collapsed = false
                                it.notifyDataSetChanged()
                            }
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            dashboardAdapter?.collapse()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            }
            // setBottomSheetCallback replaces any callback set earlier instead of adding another
            // one.
            bottomSheetBehavior!!.setBottomSheetCallback(bottomSheetCallback)
        }

        // The fab only opens the sheet. Closing it is left to the bottom sheet's own gestures.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })

        // the fab is only shown when the pager is displayed in the drawer layout
        updateFabVisibility()
    }

    /**
     * These calls match the addListener calls in onViewCreated, so the fragment is registered once
     * for each view it creates.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // remove listeners
        PhotosHelper.removeListener(this)
        StationHelper.removeListener(this)
    }

    /**
     * Volley does not deliver a response for a cancelled request, so neither listener runs after
     * the pause. onStart sends a new request when the fragment comes back.
     */
    override fun onPause() {
        super.onPause()
        // cancel request if possible
        previsionsRequest?.cancel()
    }

    /**
     * Data reloads every time the fragment starts. onResponse skips rebuilding when the date and
     * city have not changed and both adapters already exist.
     */
    override fun onStart() {
        super.onStart()

        // add listener
        refreshLayout?.let {
            scrollListener = ViewTreeObserver.OnScrollChangedListener { }
            it.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

        // refresh data
        loadData()
    }

    /**
     * Removal works by identity, so it uses the same listener instance that onStart stored. If
     * refreshLayout is null, nothing is removed.
     */
    override fun onStop() {
        // remove listener
        refreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)

        super.onStop()
    }

    // endregion

    // region public methods

    fun getTargetCity(): String? = arguments?.getString("targetCity")

    /**
     * The target city id is the key into the faves map. If the city is not a fave or there is no
     * targetCity argument, the default city_name string is returned.
     */
    override fun getCityName(): String {
        val faves = FavesHelper.getFaves(context)
        val cityName = faves[getTargetCity()]
        return cityName ?: getString(R.string.city_name)
    }

    /**
     * List mode also reports the PrevisionsAuto/Tab page through navigateToPage. showPager reports
     * nothing.
     */
    fun showList() {
        previsions_pager.setVisibility(View.INVISIBLE)
        recyclerViewContainer.setVisibility(View.VISIBLE)
        navigateToPage("PrevisionsAuto/Tab")
        updateFabVisibility()
    }

    /**
     * Both show methods call updateFabVisibility after the swap, because the fab depends on
     * whether the pager is visible.
     */
    fun showPager() {
        recyclerViewContainer.setVisibility(View.INVISIBLE)
        previsions_pager.setVisibility(View.VISIBLE)
        updateFabVisibility()
    }

    /**
     * Example: screen 1920, status bar 60, action bar 168, navigation bar 126 and a visible banner
     * of 150 give 1920 - 60 - 168 + 126 - 150 = 1668. The navigation bar is added, not subtracted.
     * The banner counts only when it is VISIBLE and has layout params; otherwise it counts as 0.
     */
    fun adjustDataHeight() {
        val bannerContainer = activity?.findViewById<View>(R.id.bannerContainer)
        val bannerHeight = bannerContainer?.let { if (it.visibility == View.VISIBLE) it.layoutParams?.height ?: 0 else 0 } ?: 0
        val dataContainer = data_container.layoutParams
        if (dataContainer != null) {
            dataContainer.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight(context) - ScreenUtils.getActionBarHeight(context) + ScreenUtils.getNavigationBarHeight(context) - bannerHeight
        }
    }

    /**
     * The fab is shown only when the activity has a drawer_layout and the pager is visible. In
     * every other case, including list mode, it is hidden.
     */
    private fun updateFabVisibility() {
        if (activity?.findViewById<View>(R.id.drawer_layout) != null && previsions_pager.visibility == View.VISIBLE) {
            fab?.show()
            return
        }
        fab?.hide()
    }

    // endregion

    // region data loading

    override fun loadData() {
        // The URL comes from the targetCity argument, which is null when the fragment was created
        // without arguments.
        val url = WebserviceUrlBuilder.getInstance(activity).getPrevisionsFullUrl(getTargetCity())
        previsionsRequest = XMLGenericRequest<Previsions>(url, PrevisionsAutoParser(), object : XMLGenericRequest.CustomListener<Previsions> {

            override fun onResponse(response: Previsions?) {
                // A null response skips every update but still reaches the stopRefreshing call at
                // the end.
                response?.let {
                    // same data already displayed: nothing to update
                    if (it.dateIso == currentPrevisions?.dateIso && lastCityName == it.ville
                        && previsions_pager?.adapter != null && recyclerView?.adapter != null
                    ) {
                        // Because let is inline, this return leaves onResponse itself, so
                        // stopRefreshing is called here instead of at the end. The first response
                        // always rebuilds, because both adapters are still null.
                        return stopRefreshing()
                    }

                    lastCityName = it.ville
                    currentPrevisions = it

                    // refresh content
                    previsions_pager?.adapter = PrevisionsPagerAdapter(childFragmentManager)
                    // Both adapters read currentPrevisions when they bind, so they are assigned
                    // only after the field has been replaced.
                    recyclerView?.adapter = PrevisionsListAdapter()

                    // skip yesterday's forecast
                    if (targetScreen == 0 && it.getPrevision(targetScreen) != null) {
                        // targetScreen is shifted only while it is still 0. If the first day is
                        // dated yesterday, 0 becomes 1. A page kept by onResponseUpdate is left as
                        // it is.
                        val prevision = it.getPrevision(targetScreen)
                        if (DateUtils.isYesterday(prevision!!.dateIso)) {
                            targetScreen++
                        }
                    }

                    // set background
                    if (it.previsions != null) {
                        // A targetScreen inside the list is used as it is. For example, 1 with
                        // seven days selects the second page.
                        previsions_pager?.setCurrentItem(if (targetScreen < it.previsions.size) targetScreen else it.previsions.size)
                        val prevision = currentPrevisions?.previsions?.getOrNull(targetScreen)
                        activity?.let { activity ->
                            if (prevision != null) {
                                // The first background is set without a fade. Later page changes
                                // fade through onPageSelected.
                                val pictoAmRes = PictoHelper.getResBackground(activity, (prevision as PrevisionAutoJour).pictoAM)
                                activity.findViewById<View>(R.id.master_layout)?.setBackgroundResource(pictoAmRes)
                            }
                        }
                    }
                }

                // Cancel the refresh indicator
                stopRefreshing()
            }

            // The page the user is on becomes the target, so an update does not jump back to the
            // first day. onResponse then compares the date and city and may skip the rebuild.
            override fun onResponseUpdate(previsions: Previsions?) {
                val pager = previsions_pager
                if (pager != null) {
                    targetScreen = pager.currentItem
                }
                onResponse(previsions)
            }
        }
        , Response.ErrorListener {
            // keep the displayed data on error
            showError("Error : " + it.message)
            stopRefreshing()
        })

        // previsionsRequest was assigned just above, so the !! holds. The stored reference is what
        // onPause cancels.
        addRequest(previsionsRequest!!)
    }

    // endregion

    // region data updates listener

    override fun onDataChanged(helper: DataHelper) {
        // Whichever helper changed, only the dashboard grid is rebound. The forecast pager and
        // list stay as they are.
        recyclerView_dashboard?.adapter?.notifyDataSetChanged()
    }

    // endregion

    // region adapters

    /**
     * Pager adapter showing one forecast day per page
     */
    inner class PrevisionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Each page gets a new day fragment. dateMAJ is the date of the whole forecast and is the
         * same for all pages, while "object" is added only for positions within the loaded days.
         */
        override fun getItem(position: Int): Fragment {
            val dayFragment = PrevisionAutoDayFragment()
            val bundle = Bundle()

            bundle.putString("dateMAJ", currentPrevisions!!.dateIso)
            bundle.putInt("position", position)

            if (position < currentPrevisions!!.previsions.size) {
                bundle.putSerializable("object", currentPrevisions!!.getPrevision(position))
            }

            dayFragment.setArguments(bundle)
            return dayFragment
        }

        override fun getCount(): Int {
            // The page count follows the loaded days. The pager adapter is rebuilt on each new
            // response rather than notified; the old one removes its pages, so they are made anew.
            return currentPrevisions!!.previsions.size
        }

        /**
         * Titles are one-based: position 0 gives "Jour 1".
         */
        override fun getPageTitle(position: Int): CharSequence = "Jour ${position + 1}"
    }

    /**
     * Adapter listing the forecast days
     */
    inner class PrevisionsListAdapter : RecyclerView.Adapter<ClickableHolder>() {

        // region adapters overrides

        override fun getItemCount(): Int {
            return currentPrevisions!!.previsions.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableHolder {
            return PrevisionItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.prevision_item, parent, false))
        }

        override fun onBindViewHolder(holder: ClickableHolder, position: Int) {
            val root = holder.itemView
            // If the position has no loaded day, binding stops early, the holder keeps its old
            // views, and the tag is not set.
            val prevision = currentPrevisions?.previsions?.getOrNull(position) ?: return

            // items
            if (holder is PrevisionItemHolder && prevision is PrevisionAutoJour) {

                // dates
                val dateTextView = root.dateItem
                // The weekday label comes from DateUtils.getDateDay, and the number from a
                // Calendar set to DateUtils.getDay. For example, a date on the 5th shows 5.
                val dayNumberTextView = root.dateNumberItem
                val date = prevision.getDateIso()
                val calendar = Calendar.getInstance()
                calendar.setTime(DateUtils.getDay(date))
                dateTextView.setText(DateUtils.getDateDay(date))
                dayNumberTextView.setText(calendar.get(Calendar.DAY_OF_MONTH).toString())

                root.pictoMatin.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoAM))
                root.pictoAprem.setImageResource(PictoHelper.getResPicto(activity, prevision.pictoPM))
                // The morning slot shows tempMin and the afternoon slot shows tempMax, each with a
                // degree sign.
                root.tempMatin.setText("${prevision.tempMin}°")
                root.tempAprem.setText("${prevision.tempMax}°")

                // colors
                activity?.let { activity ->
                    root.tempMatin.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMin)))
                    root.tempAprem.setTextColor(activity.getColor(PictoHelper.getTextColorTemperature(prevision.tempMax)))
                    // The text colour and the getPastilleColor background are both chosen from the
                    // temperature value, separately for min and max.
                    PictoHelper.setBackgroundCompat(root.tempMatin, PictoHelper.getPastilleColor(activity, prevision.tempMin))
                    PictoHelper.setBackgroundCompat(root.tempAprem, PictoHelper.getPastilleColor(activity, prevision.tempMax))

                    // calculate pluie
                    try {
                        // For example, prec "2.5" gives 2.5 and 2; the 0.5 left over prints "2.5
                        // mm". prec "3" gives 3.0 and 3 with nothing left over, so it prints "3
                        // mm". Text that is not a number throws NumberFormatException and shows
                        // "traces" with the picto for 0.0.
                        val amount = prevision.prec.toDouble()
                        val amountInt = amount.toInt() // integer version

                        if (amount - amountInt > 0) {
                            root.valuePluie.setText("$amount mm") // float
                        } else {
                            root.valuePluie.setText("$amountInt mm") // just int
                        }

                        root.pictoPluie.setImageResource(PictoHelper.getResPictoPluieAuto(activity, amount))
                    } catch (e: NumberFormatException) {
                        root.valuePluie.setText("traces")
                        root.pictoPluie.setImageResource(PictoHelper.getResPictoPluieAuto(activity, 0.0))
                    }
                }
            }

            // The day object is stored as the tag, so onClick sends it to DetailActivity under the
            // "position" key when it is Serializable.
            root?.tag = prevision
        }

        // endregion
    }

    // endregion

    // region adapters holders

    inner class PrevisionItemHolder(itemView: View) : ClickableHolder(itemView)

    /**
     * The holder registers itself as the click listener in init, so every list row opens
     * DetailActivity for this fragment's city id and name.
     */
    open inner class ClickableHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            v?.context?.let {
                val intent = Intent(it, DetailActivity::class.java)
                intent.putExtra("targetCity", getTargetCity())
                intent.putExtra("targetCityName", arguments?.getString("targetCityName"))

                // Int is Serializable, so an Int tag passes both checks and is written twice under
                // the same key with the same value. A day object passes only the second check.
                if (v.tag is Int) {
                    intent.putExtra("position", v.tag as Int)
                }
                if (v.tag is Serializable) {
                    intent.putExtra("position", v.tag as Serializable)
                }
                it.startActivity(intent)
            }
        }
    }

    // endregion

    // region companion object
    /**
     * This instance's forecast, so another city's screen never replaces it. It starts as an empty
     * Previsions and is only ever replaced by a non-null response, which is why the adapters can
     * use !! on it.
     */
    private var currentPrevisions: Previsions? = Previsions()
    /**
     * This is the city name from the last applied response. Along with the date, it decides
     * whether a new response can skip the rebuild.
     */
    private var lastCityName: String? = null

    companion object {
        @JvmStatic
        fun newInstance(cityId: String, cityName: String): PrevisionsFragment {
            val bundle = Bundle()
            bundle.putString("targetCity", cityId)
            bundle.putString("targetCityName", cityName)
            val fragment = PrevisionsFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
    // endregion

    // region objects
    var targetScreen = 0
    private var dashboardAdapter: DashboardAdapter? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * This holds the most recent request, replaced on every loadData call; onPause cancels only
     * this one.
     */
    private var previsionsRequest: XMLGenericRequest<Previsions>? = null

    // endregion
}
