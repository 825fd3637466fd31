/*
 * Shows a list of observations fetched from a webservice and lets the user open the posting
 * screen. onViewCreated installs the layout manager, decoration and adapter, then calls loadData.
 * loadData's response listener stores the parsed list in the companion field and asks the adapter
 * to redraw. The adapter reads that shared list both for its count and for each row, so the list
 * and the adapter must change together. The request is cancelled in onPause, and a scroll listener
 * is attached in onStart and detached in onStop.
 */
package app.observation.publish

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.refresh.RefreshFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.Observation
import com.ixsadex.android.datas.parser.ObservationsParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import com.ixsadex.android.widget.CustomTextView
import app.common.decoration.CityItemDecoration
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.app.PictoHelper
import java.util.ArrayList
import java.util.Calendar

class ObservationsFragment : RefreshFragment() {

    /**
     * Kept so onPause can cancel the request in flight; each loadData call replaces it.
     */
    private var observationsRequest: XMLGenericRequest<List<Observation>>? = null
    /**
     * Held in a field so onStop removes the very listener that onStart added.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun logVisibility() {
        super.logVisibility()
        navigateToPage("Observations")
    }

    override fun loadData() {
        // The URL is the builder's observations endpoint with the code_ws string resource
        // appended.
        val url = WebserviceUrlBuilder.getInstance(activity).observationsUrl + getString(R.string.code_ws)
        val parser = ObservationsParser()
        val listener = object : XMLGenericRequest.CustomListener<List<Observation>> {
            override fun onResponse(response: List<Observation>?) {
                // A null response keeps the previous list on screen, yet the refresh indicator is
                // still stopped below.
                if (response != null) {
                    observations = response

                    // The view can be gone when the response arrives; the null checks then skip
                    // the redraw, while the list is still stored.
                    val recyclerView = this@ObservationsFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
                    if (recyclerView != null) {
                        val adapter = recyclerView.adapter
                        if (adapter != null) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                this@ObservationsFragment.stopRefreshing()
            }

            // Updates take the same path as the first response, so the list and the refresh
            // indicator are handled identically.
            override fun onResponseUpdate(response: List<Observation>?) {
                this.onResponse(response)
            }
        }
        observationsRequest = XMLGenericRequest(url.toString(), parser, listener, ObservationsErrorListener)
        addRequest(observationsRequest!!)
    }

    override fun onPause() {
        super.onPause()
        // Stops the pending request whenever the fragment pauses.
        observationsRequest?.cancel()
    }

    override fun onStart() {
        super.onStart()
        val refreshLayout = this.refreshLayout
        if (refreshLayout != null) {
            this.scrollListener = ScrollChangedListener
            refreshLayout.viewTreeObserver.addOnScrollChangedListener(this.scrollListener)
        }
    }

    override fun onStop() {
        // Removes the listener before the superclass stop, mirroring onStart, which adds it after
        // the superclass start.
        this.refreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(this.scrollListener)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(CityItemDecoration(context))
        // The adapter is set before loadData, so the response listener finds it and can notify it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = ObservationAdapter()

        loadData()

        // Opens the posting form when the host is a MainActivity; with any other host the click
        // does nothing.
        requireView().findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener {
            (activity as? MainActivity)?.showFragment(PostObservationFragment())
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_observations

    private inner class ObservationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The count comes from the shared companion list, which is empty until the first response
         * arrives.
         */
        override fun getItemCount(): Int {
            return observations.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val observationHolder = holder as ObservationViewHolder
            val itemView = observationHolder.itemView
            // getOrNull leaves the row unbound if the position is past the end of the list.
            val obs = observations.getOrNull(position)

            obs?.let {
                // The day name and day-of-month number are written only for a non-empty date;
                // otherwise those views keep what they already held.
                if (!TextUtils.isEmpty(it.date)) {
                    val cal = Calendar.getInstance()
                    cal.time = DateUtils.getDay(it.date)

                    val datetview: CustomTextView = itemView.findViewById(R.id.dateItem)
                    datetview.text = DateUtils.getDateDay(it.date)

                    val datenumberview: CustomTextView = itemView.findViewById(R.id.dateNumberItem)
                    datenumberview.text = cal[Calendar.DAY_OF_MONTH].toString()
                }

                val temperaturetview: TextView = itemView.findViewById(R.id.temp)
                // The raw temperature text gets a degree sign, so "12" shows as "12°".
                temperaturetview.text = StringBuilder().append(it.temperature).append('\u00B0').toString()

                // Text that isn't an integer, such as "N.C", throws here, and the colour and
                // pastille steps are skipped.
                try {
                    val temperature = it.temperature.toInt()
                    temperaturetview.setTextColor(itemView.context.getColor(PictoHelper.getTextColorTemperature(temperature)))

                    PictoHelper.setBackgroundCompat(temperaturetview, PictoHelper.getPastilleColor(itemView.context, temperature))
                } catch (ignored: NumberFormatException) {
                }

                val pictoview: ImageView = itemView.findViewById(R.id.picto)
                pictoview.setImageResource(PictoHelper.getResPicto(activity, it.picto))

                // The wind line shows if either part is present. With dirvent "NO" and forcevent
                // "20" it reads "Vent : NO 20 km/h". With forcevent only it reads "Vent : 20
                // km/h", and with dirvent only "Vent : NO ".
                if (!TextUtils.isEmpty(it.dirvent) || !TextUtils.isEmpty(it.forcevent)) {
                    var detail = "Vent : "

                    if (!TextUtils.isEmpty(it.dirvent)) {
                        detail = StringBuilder("Vent : ").append(it.dirvent).append(' ').toString()
                    }

                    if (!TextUtils.isEmpty(it.forcevent)) {
                        detail = StringBuilder(detail)
                                .append(it.forcevent).append(" km/h").toString()
                    }

                    val ventinfoview: TextView = itemView.findViewById(R.id.ventInfo)
                    ventinfoview.text = detail

                    ventinfoview.visibility = View.VISIBLE
                } else {
                    val ventinfoview: TextView = itemView.findViewById(R.id.ventInfo)
                    ventinfoview.visibility = View.GONE
                }

                // An empty pressure hides the line rather than showing a bare label.
                if (!TextUtils.isEmpty(it.pression)) {
                    val pressioninfoview: TextView = itemView.findViewById(R.id.pressionInfo)
                    pressioninfoview.text = "Pression : " + it.pression + " hPa"

                    pressioninfoview.visibility = View.VISIBLE
                } else {
                    val pressioninfoview: TextView = itemView.findViewById(R.id.pressionInfo)
                    pressioninfoview.visibility = View.GONE
                }

                // Both remarks are joined with a line break; the block is hidden only when both
                // are empty.
                if (!TextUtils.isEmpty(it.observation) || !TextUtils.isEmpty(it.observation2)) {
                    val observationinfoview: TextView = itemView.findViewById(R.id.observationInfo)
                    observationinfoview.text = StringBuilder().append(it.observation).append('\n').append(it.observation2).toString()

                    observationinfoview.visibility = View.VISIBLE
                } else {
                    val observationinfoview: TextView = itemView.findViewById(R.id.observationInfo)
                    observationinfoview.visibility = View.GONE
                }

                // For localisation "Albi" and departement "81", the text starts "Albi (81) à ". It
                // continues with the time from DateUtils.getTimeOnly, then " par " and the pseudo.
                val locationinfoview: TextView = itemView.findViewById(R.id.locationInfo)
                locationinfoview.text = StringBuilder()
                        .append(it.localisation)
                        .append(" (")
                        .append(it.departement)
                        .append(") à ")
                        .append(DateUtils.getTimeOnly(it.date))
                        .append(" par ")
                        .append(it.pseudo)
                        .toString()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are inflated without attaching, so the RecyclerView attaches them itself.
            return ObservationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_observation, parent, false))
        }
    }

    /**
     * Holds only the row view; onBindViewHolder looks up each child view by id on every bind.
     */
    internal class ObservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        override fun onClick(v: View?) {}
    }

    companion object {
        /**
         * Kept in the companion, so every instance of this fragment shares one list. A new
         * fragment shows the last fetched list until its own load finishes.
         */
        private var observations: List<Observation> = ArrayList()
    }
}
