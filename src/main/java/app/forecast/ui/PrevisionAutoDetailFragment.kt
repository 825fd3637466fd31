/*
 * Shows one day's hourly forecast as a vertical list of rows. The day comes from the fragment
 * arguments under the key "object", and the adapter reads it again through getPrevisionJour on
 * every count and bind rather than keeping its own copy. A missing or wrongly typed argument
 * therefore gives an empty list. onViewCreated sets up the list, hides the pager and shows the
 * scroll container, and only then attaches the adapter. Each bound row shows the hour, the weather
 * picto, the temperature with its colours, the rain and the wind.
 */
package app.forecast.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.toulouse.R

import app.common.decoration.CityItemDecoration

import fr.endofline.citiesweather.helpers.app.PictoHelper

import app.ui.fragments.BaseFragment

class PrevisionAutoDetailFragment : BaseFragment() {

    /**
     * Open base holder: onBindViewHolder casts every holder to it, then picks the row layout by
     * subtype in the when block.
     */
    open inner class HourlyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HourlyItemViewHolder(itemView: View) : HourlyViewHolder(itemView)

    inner class HourlyForecastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            // The count is the size of the hourly list, or 0 when either the day or its hourly
            // list is null.
            val previsionJour = getPrevisionJour()
            return if (previsionJour != null) {
                previsionJour.previsionsAutoHoraires?.size ?: 0
            } else {
                0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder only ever creates HourlyItemViewHolder.
            holder as HourlyViewHolder

            val data = getPrevisionJour()?.previsionsAutoHoraires?.getOrNull(position)

            // getOrNull turns a position past the list end into null, and the row then keeps
            // whatever a previous bind put in it.
            if(data == null)
                return

            this@PrevisionAutoDetailFragment.run {
                when(holder){
                    is HourlyItemViewHolder -> {
                        holder.itemView.findViewById<TextView>(R.id.dateItem).run {
                            text = data.heureOnly
                        }

                        holder.itemView.findViewById<ImageView>(R.id.pictoMatin).run {
                            setImageResource(PictoHelper.getResPicto(activity, data.picto))
                        }

                        holder.itemView.findViewById<TextView>(R.id.tempMatin).run {
                            "${data.temp}°".also { text = it }

                            // With no activity (fragment detached), only the hour, picto and
                            // temperature text are set. Colours, rain and wind are skipped.
                            activity?.let {
                                setTextColor(it.getColor(PictoHelper.getTextColorTemperature(data.temp)))
                                PictoHelper.setBackgroundCompat(this, PictoHelper.getPastilleColor(it,data.temp))

                                try {
                                    // A prec value that cannot be read as a number throws
                                    // NumberFormatException, which is handled below.
                                    val rainAmount = data.prec.toDouble()

                                    // Decimals are only shown when the amount is not a whole number
                                    if (rainAmount - rainAmount.toInt() > 0) {
                                        holder.itemView.findViewById<TextView>(R.id.valuePluie).run {
                                            text = "$rainAmount mm"
                                        }
                                    } else {
                                        // Whole amounts such as 3.0 print as "3 mm". A negative
                                        // fraction like -0.5 also lands here, since -0.5 - 0 is
                                        // not above zero, and prints as "0 mm".
                                        holder.itemView.findViewById<TextView>(R.id.valuePluie).run {
                                            text = "${rainAmount.toInt()} mm"
                                        }
                                    }

                                    holder.itemView.findViewById<ImageView>(R.id.pictoPluie).run {
                                        setImageResource(PictoHelper.getResPictoPluieAuto(it, rainAmount))
                                    }
                                } catch (ex: NumberFormatException) {
                                    // An unreadable amount shows "traces" and the rain picto
                                    // chosen for 0.0.
                                    holder.itemView.findViewById<TextView>(R.id.valuePluie).run {
                                        text = "traces"
                                    }
                                    holder.itemView.findViewById<ImageView>(R.id.pictoPluie).run {
                                        setImageResource(PictoHelper.getResPictoPluieAuto(it, 0.0))
                                    }
                                }

                                holder.itemView.findViewById<TextView>(R.id.valueVent).run {
                                    text = "${data.ventForce} km/h"
                                }

                                holder.itemView.findViewById<ImageView>(R.id.pictoVent).run {
                                    setImageResource(PictoHelper.getResPictoVentAuto(it, data.ventPicto, data.ventForce))
                                }
                            }
                        }
                    }
                }

                // The tag keeps the hour just bound on the row view.
                holder.itemView.tag = data
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return HourlyItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.prevision_horaire_list_item, parent, false)
            )
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_previsions
    }

    override fun clearViews() {

    }

    fun getPrevisionJour(): PrevisionAutoJour? {
        // Returns null both when there are no arguments and when the stored value is not a
        // PrevisionAutoJour.
        val previsionJour = arguments?.getSerializable("object")
        return if (previsionJour is PrevisionAutoJour)
            previsionJour
        else
            null
    }

    fun loadData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView cannot fail here, since onViewCreated runs only once the view exists.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            CityItemDecoration(context)
        )

        // INVISIBLE hides the pager but keeps its layout space, unlike GONE.
        requireView().findViewById<ViewPager>(R.id.previsions_pager).visibility = View.INVISIBLE
        requireView().findViewById<NestedScrollView>(R.id.recyclerViewContainer).visibility = View.VISIBLE

        // The adapter is attached last, once the layout manager and decoration are in place.
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = HourlyForecastAdapter()

        navigateToPage("PrevisionsAutoDetail")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
