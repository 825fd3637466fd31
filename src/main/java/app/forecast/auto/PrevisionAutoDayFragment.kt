/*
 * Shows one forecast day in a pager page, built from fragment arguments: a PrevisionAutoJour under
 * "object", an update time under "dateMAJ" and a page index under "position". onViewCreated fills
 * the header, morning and afternoon pictos and temperatures, today's current-temperature badge,
 * rain, gusts and wind. It then attaches a horizontal list of hourly entries through the inner
 * adapter. Views are found through getCachedView, which keeps a map from view id to view. That map
 * is cleared in onDestroyView and clearViews, so a recreated layout is not served views from the
 * old one.
 */
package app.forecast.auto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.forecast.ui.BasePagerFragment
import com.ixsadex.android.datas.bean.PrevisionAutoHoraire
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import com.ixsadex.android.widget.CustomTextView
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.helpers.app.PictoHelper

class PrevisionAutoDayFragment : BasePagerFragment() {

    /**
     * The tracked screen name ends with the page index. A missing key gives 0, and missing
     * arguments give the text "null".
     */
    override fun updateTitle() {
        super.updateTitle()
        trackScreen("PrevisionsAuto/" + arguments?.getInt("position"))
    }

    /**
     * Cached views belong to the destroyed hierarchy, so the cache is emptied and the next
     * getCachedView call looks them up again in the new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Nothing is loaded lazily, because all binding happens in onViewCreated.
     */
    override fun onLazyLoad() {
    }

    /**
     * Same cache reset as onDestroyView, so later lookups hit the current view tree.
     */
    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing or of another type, the check below fails and the layout
        // stays unbound.
        val previsionsObj = arguments?.getSerializable("object")
        if (previsionsObj is PrevisionAutoJour) {
            (getCachedView(R.id.dateMAJ) as TextView).text =
                getString(R.string.update, DateUtils.getTimeOnly(arguments?.getString("dateMAJ")))
            (getCachedView(R.id.ephem) as TextView).text = StringBuilder()
                .append(previsionsObj.leverSoleil)
                .append(" - ")
                .append(previsionsObj.coucherSoleil)
                .toString()
            // Only visibility changes here; the text below is still set, so the field keeps its
            // value while hidden.
            if (CityHelper.isEnglishAppAndDevice(activity)) {
                getCachedView(R.id.fete)!!.visibility = View.GONE
            }
            (getCachedView(R.id.fete) as TextView).text = previsionsObj.fete
            // The formatted date is split on spaces into day, day number and month, in that order.
            // With only two words the month gets null and shows blank, because getOrNull avoids an
            // index error.
            val dateParts: List<String> = DateUtils.getDate(previsionsObj.getDateIso()).split(" ")
            (getCachedView(R.id.date_day) as TextView).text = dateParts.getOrNull(0)
            (getCachedView(R.id.date_day_number) as TextView).text = dateParts.getOrNull(1)
            (getCachedView(R.id.date_month) as TextView).text = dateParts.getOrNull(2)

            getCachedView(R.id.commentary)!!.visibility = View.GONE
            getCachedView(R.id.horaires_recycler)!!.visibility = View.VISIBLE

            (getCachedView(R.id.pictoMatin) as ImageView).setImageResource(
                PictoHelper.getResPicto(
                    context,
                    previsionsObj.pictoAM
                )
            )
            (getCachedView(R.id.pictoApresMidi) as ImageView).setImageResource(
                PictoHelper.getResPicto(
                    context,
                    previsionsObj.pictoPM
                )
            )
            // Only the morning and afternoon slots are used, so the evening and night pictos and
            // captions are hidden. The morning slot shows tempMin and the afternoon slot shows
            // tempMax, for example 8 becomes "8°".
            getCachedView(R.id.pictoSoiree)!!.visibility=View.GONE
            getCachedView(R.id.pictoNuit)!!.visibility=View.GONE
            getCachedView(R.id.captionSoiree)!!.visibility=View.GONE
            getCachedView(R.id.captionNuit)!!.visibility=View.GONE

            (getCachedView(R.id.tempMatin) as TextView).text = StringBuilder().append(previsionsObj.tempMin)
                .append('°').toString()
            (getCachedView(R.id.tempAprem) as TextView).text = StringBuilder().append(previsionsObj.tempMax)
                .append('°').toString()

            // Colors and backgrounds need the activity. If the fragment is detached, everything
            // from here down is skipped, including rain, wind and the hourly list.
            activity?.let { mActivity ->
                // Temperature matin
                (getCachedView(R.id.tempMatin) as TextView).setTextColor(
                    mActivity.getColor(
                        PictoHelper.getTextColorTemperature(
                            previsionsObj.tempMin
                        )
                    )
                )
                (getCachedView(R.id.tempAprem) as TextView).setTextColor(
                    mActivity.getColor(
                        PictoHelper.getTextColorTemperature(
                            previsionsObj.tempMax
                        )
                    )
                )
                // Background Matin
                PictoHelper.setBackgroundCompat(
                    getCachedView(R.id.tempMatin) as TextView,
                    PictoHelper.getRoundRectColorTemperature(mActivity, previsionsObj.tempMin)
                )
                // Background Aprem
                PictoHelper.setBackgroundCompat(
                    getCachedView(R.id.tempAprem) as TextView,
                    PictoHelper.getRoundRectColorTemperature(mActivity, previsionsObj.tempMax)
                )
                (getCachedView(R.id.ecart_container) as LinearLayout).visibility = View.GONE
                (getCachedView(R.id.ecart_arrow) as ImageView).visibility = View.GONE
                // The badge needs both a date of today and at least one hourly entry. Any other
                // case hides both the badge and the confirm layout.
                if (DateUtils.isToday(previsionsObj.getDateIso()) && !previsionsObj.previsionsAutoHoraires.isNullOrEmpty()) {
                    // The first hour gives the current temperature; without hours the badge is
                    // hidden. Float-to-Int truncates toward zero, so 12.7 shows as 12 and -3.6 as -3.
                    val currentTemp = previsionsObj.previsionsAutoHoraires.first().temp.toFloat()
                        .toInt()
                    (getCachedView(R.id.current_temp_value) as CustomTextView).text = "${currentTemp}°"
                    // One color, taken from the truncated temperature, is shared by the value, its
                    // companion text and the label so they match.
                    val tempColor: Int =
                        mActivity.getColor(PictoHelper.getTextColorTemperature(currentTemp))
                    (getCachedView(R.id.current_temp_value) as CustomTextView).setTextColor(
                        tempColor
                    )
                    (getCachedView(R.id.current_temp_value_dev) as CustomTextView).setTextColor(
                        tempColor
                    )
                    (getCachedView(R.id.current_temp_label) as TextView).setTextColor(tempColor)
                    // The badge background comes from the same truncated value, so 12.7 and 12.2
                    // get the same pastille.
                    PictoHelper.setBackgroundCompat(
                        getCachedView(R.id.current_temp_layout) as FrameLayout,
                        PictoHelper.getPastilleColor(
                            mActivity,
                            currentTemp
                        )
                    )
                    getCachedView(R.id.current_temp_layout)!!.visibility = View.VISIBLE
                    getCachedView(R.id.confirm_layout)!!.visibility = View.GONE
                } else {
                    getCachedView(R.id.current_temp_layout)!!.visibility = View.GONE
                    getCachedView(R.id.confirm_layout)!!.visibility = View.GONE
                }

                // Pluie
                try {
                    // prec is parsed as a double. For "2.5" the integer part is 2 and the
                    // remainder 0.5 is above zero, so "2.5 mm" is shown; "3.0" shows "3 mm". A
                    // value that cannot be parsed goes to the catch, which shows "traces" with the
                    // picto for 0.0.
                    val weatherPrecipitation = previsionsObj.prec.toDouble()
                    // toInt truncates toward zero, so "-0.5" gives 0 with a remainder of -0.5, not
                    // above zero, and shows "0 mm".
                    val weatherPrecipitationInt = weatherPrecipitation.toInt()
                    // show decimals only when the value has a fractional part
                    if ((weatherPrecipitation - weatherPrecipitationInt) > 0.0) {
                        (getCachedView(R.id.pluieValue) as TextView).text = "$weatherPrecipitation mm"
                    } else {
                        (getCachedView(R.id.pluieValue) as TextView).text = "$weatherPrecipitationInt mm"
                    }
                    // picto
                    (getCachedView(R.id.pluiePicto) as ImageView).setImageResource(
                        PictoHelper.getResPictoPluieAuto(
                            mActivity,
                            weatherPrecipitation
                        )
                    )
                } catch (e: NumberFormatException) {
                    (getCachedView(R.id.pluieValue) as TextView).text = "traces"
                    (getCachedView(R.id.pluiePicto) as ImageView).setImageResource(
                        PictoHelper.getResPictoPluieAuto(
                            mActivity,
                            0.0
                        )
                    )
                }
                // Rafales
                if (previsionsObj.rafales >= 50) {
                    // The gust badge appears only from 50 upward: 49 hides it, 50 shows it with a
                    // background color chosen from the gust value.
                    getCachedView(R.id.rafales)!!.visibility = View.VISIBLE
                    (getCachedView(R.id.rafales) as TextView).text =
                        getString(R.string.p_rafales, previsionsObj.rafales.toString())
                    (getCachedView(R.id.rafales) as TextView).setBackgroundColor(
                        mActivity.getColor(
                            PictoHelper.getBackgroundColorVent(
                                previsionsObj.rafales
                            )
                        )
                    )
                } else {
                    // Hiding covers the case where the badge was shown before the cached views
                    // were reused.
                    getCachedView(R.id.rafales)!!.visibility = View.GONE
                }
                // Vent
                (getCachedView(R.id.ventValue) as TextView).text =
                    StringBuilder().append(previsionsObj.ventForce).append(" km/h")
                        .append('\n').append(previsionsObj.ventDirectionLib).toString()
                (getCachedView(R.id.ventPicto) as ImageView).setImageResource(
                    PictoHelper.getResPictoVentAuto(
                        mActivity,
                        previsionsObj.ventPicto,
                        previsionsObj.ventForce
                    )
                )

                //region Horaires initializations
                if (previsionsObj.previsionsAutoHoraires != null) {
                    (getCachedView(R.id.horaires_recycler) as RecyclerView).setHasFixedSize(true)
                    // A horizontal layout manager lays the hours out left to right. A non-null but
                    // empty list still gets an adapter, with zero items.
                    getCachedView(R.id.horaires_recycler)!!.let { recycler ->
                        (recycler as RecyclerView).layoutManager =
                            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    }
                    (getCachedView(R.id.horaires_recycler) as RecyclerView).adapter =
                        PrevisionAutoHourAdapter(previsionsObj.previsionsAutoHoraires)
                } else {
                    getCachedView(R.id.horaires_recycler)!!.visibility = View.INVISIBLE
                    getCachedView(R.id.current_temp_layout)!!.visibility = View.GONE
                }
                //endregion
            }
        }
    }

    /**
     * Created on first use in getCachedView and holds null values when a lookup found nothing.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Inner so binding can use the fragment's activity to resolve picto resources. The list passed
     * in is read by position and never changed.
     */
    inner class PrevisionAutoHourAdapter(private val previsionsHoraires: List<PrevisionAutoHoraire>) :
        RecyclerView.Adapter<HourViewHolder>() {

        /**
         * Inflating against the parent with attachToRoot false gives the row its layout params
         * while leaving attachment to the RecyclerView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourViewHolder {
            return HourViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.prevision_horaire_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: HourViewHolder, position: Int) {
            // getOrNull turns an out-of-range position into null, and such a row is left as it was
            // last bound.
            val horaire: PrevisionAutoHoraire? = previsionsHoraires.getOrNull(position)
            if (horaire != null) {
                // The holder keeps no view references, so each bind finds the temperature, time
                // and picto views under lay_horaire again. The time gets an "h" suffix.
                holder.itemView.findViewById<FrameLayout>(R.id.lay_horaire)
                    .findViewById<TextView>(R.id.temp).text =
                    StringBuilder().append(horaire.temp).append('°').toString()
                holder.itemView.findViewById<FrameLayout>(R.id.lay_horaire)
                    .findViewById<TextView>(R.id.time).text =
                    StringBuilder().append(horaire.getHeureOnly()).append('h').toString()
                holder.itemView.findViewById<FrameLayout>(R.id.lay_horaire)
                    .findViewById<ImageView>(R.id.picto)
                    .setImageResource(PictoHelper.getResPicto(activity, horaire.picto))
                // The text color follows the hour's temperature through the same mapping as the
                // day temperatures, and the pastille below uses the same value.
                holder.itemView.findViewById<FrameLayout>(R.id.lay_horaire)
                    .findViewById<TextView>(R.id.temp).setTextColor(
                        holder.itemView.context.getColor(
                            PictoHelper.getTextColorTemperature(
                                horaire.temp!!
                            )
                        )
                    )
                PictoHelper.setBackgroundCompat(
                    holder.itemView.findViewById<FrameLayout>(R.id.lay_horaire)
                        .findViewById<TextView>(R.id.temp),
                    PictoHelper.getPastilleColor(
                        holder.itemView.context,
                        horaire.temp
                    )
                )
            }
        }

        /**
         * The row count is the list size, so the loop in onBindViewHolder never gets a position
         * past the end.
         */
        override fun getItemCount(): Int {
            return previsionsHoraires.size
        }
    }

    /**
     * Carries only the inflated row; all lookups happen in onBindViewHolder.
     */
    class HourViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Layout inflated for each page and searched by getCachedView.
     */
    override fun getLayoutId(): Int = R.layout.item_pager_previsions_day

    /**
     * Looks up the view once per id and reuses it. A stored null counts as a miss, so an id not
     * found earlier is searched for again on the next call.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var cachedView = viewCache!!.get(viewId)
        if (cachedView == null) {
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is stored.
            val rootView = view ?: return null
            cachedView = rootView.findViewById<View>(viewId)
            viewCache!!.put(viewId, cachedView)
        }
        return cachedView
    }
}
