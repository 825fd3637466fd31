/*
 * Fills one page of a forecast pager from the fragment arguments. A PrevisionJour stored under
 * "object" gets the detailed day layout, and any other value gets the trends layout, which is
 * filled only when the value is a List. getLayoutId and onViewCreated both branch on the runtime
 * type of that same argument, so each layout must contain every id its branch looks up. All view
 * lookups go through findCachedView, which memoizes findViewById results in viewCache. That cache
 * is emptied in onDestroyView and clearCachedViews, so views from an old hierarchy are never
 * handed back after the view is recreated.
 */
package app.forecast.pager

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.forecast.ui.BasePagerFragment
import com.ixsadex.android.datas.bean.PrevisionEnsuite
import com.ixsadex.android.datas.bean.PrevisionJour
import com.ixsadex.android.toulouse.R
import com.ixsadex.android.util.DateUtils
import com.ixsadex.android.widget.CustomTextView
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.helpers.app.PictoHelper

class ForecastPagerFragment : BasePagerFragment() {

    /**
     * Anything other than a PrevisionJour picks the trends layout, including a missing argument or
     * a null arguments bundle; only a List then gets filled by onViewCreated.
     */
    override fun getLayoutId(): Int {
        return if (arguments?.getSerializable("object") is PrevisionJour)
            R.layout.item_pager_previsions_day else R.layout.item_pager_previsions_tendances
    }

    /**
     * With null arguments the safe call yields null and the page name becomes "Previsions/null";
     * with no "position" key getInt returns 0.
     */
    override fun trackScreen() {
        super.trackScreen()
        trackPage("Previsions/" + arguments?.getInt("position"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped after the hierarchy is destroyed so findCachedView looks views up again in the
        // next one instead of returning destroyed ones.
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = this.arguments
        val objet = bundle?.getSerializable("object")
        // Branches on the runtime type; a value that is neither a PrevisionJour nor a List leaves
        // the inflated layout untouched.
        when (objet) {
            is PrevisionJour -> {
                // Prévision du jour
                // date de mise à jour
                (findCachedView(R.id.dateMAJ) as TextView).text =
                    getString(R.string.update, DateUtils.getTimeOnly(bundle?.getString("dateMAJ")))
                // heures d'ensoleillement
                val ephem = findCachedView(R.id.ephem) as TextView
                // Shows sunrise and sunset as one string joined by " - ", with each value used as
                // it comes from the bean.
                ephem.text = StringBuilder()
                    .append(objet.leverSoleil).append(" - ")
                    .append(objet.coucherSoleil)
                    .toString()
                // fête du jour
                if (CityHelper.isEnglishAppAndDevice(this.activity)) {
                    // Only the visibility depends on the English check; the text of the fete view
                    // is still assigned on the next line in both cases.
                    findCachedView(R.id.fete)!!.visibility = View.GONE
                }
                (findCachedView(R.id.fete) as TextView).text = objet.fete

                // date du jour
                val strDate = DateUtils.getDate(objet.dateIso)
                // The first three space-separated tokens go to weekday, day number and month;
                // getOrNull gives null for a missing token, and a TextView shows null text as
                // empty, so a shorter date does not throw.
                val separatedDate = strDate.split(" ")
                (findCachedView(R.id.date_day) as TextView).text = separatedDate.getOrNull(0)
                (findCachedView(R.id.date_day_number) as TextView).text = separatedDate.getOrNull(1)
                (findCachedView(R.id.date_month) as TextView).text = separatedDate.getOrNull(2)
                // commentaire
                if (CityHelper.isEnglishAppAndDevice(this.activity)) {
                    // INVISIBLE rather than GONE keeps the commentary's space in the layout.
                    findCachedView(R.id.commentary)!!.visibility = View.INVISIBLE
                } else {
                    // The commentary is treated as HTML, and links in it are made clickable
                    // further down.
                    var raw = objet.commentaire
                    // The iso suffix is appended with no separator and before HTML parsing, so
                    // commentary "Beau temps." with iso 2800 becomes "Beau temps.Iso 0°C : 2800m".
                    if (resources.getBoolean(R.bool.display_iso)) {
                        raw = StringBuilder().append(raw).append("Iso 0°C : ")
                            .append(objet.iso).append('m')
                            .toString()
                    }
                    // From API 24 (N) the two-argument fromHtml with FROM_HTML_MODE_LEGACY is
                    // used, and the one-argument overload on older releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        (findCachedView(R.id.commentary) as TextView).text = Html.fromHtml(
                            raw,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        (findCachedView(R.id.commentary) as TextView).text = Html.fromHtml(raw)
                    }
                    (findCachedView(R.id.commentary) as TextView).movementMethod =
                        LinkMovementMethod.getInstance()
                }
                // picto du matin
                (findCachedView(R.id.pictoMatin) as ImageView).setImageResource(
                    PictoHelper.getResPicto(
                        context,
                        objet.pictoMatin
                    )
                )
                // picto de l'après-midi
                (findCachedView(R.id.pictoApresMidi) as ImageView).setImageResource(
                    PictoHelper.getResPicto(
                        context, objet.pictoApresMidi
                    )
                )
                // Both the evening and night codes must be positive; if either is 0 or less, all
                // four evening and night views are hidden, including the one whose code was valid.
                if (objet.pictoSoiree > 0 && objet.pictoNuit > 0) {
                    // picto de la soirée
                    (findCachedView(R.id.pictoSoiree) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            context,
                            objet.pictoSoiree
                        )
                    )
                    // picto de la nuit
                    (findCachedView(R.id.pictoNuit) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            context, objet.pictoNuit
                        )
                    )
                } else {
                    // Captions are hidden along with the pictos so labels never appear without an
                    // image.
                    findCachedView(R.id.pictoSoiree)!!.visibility = View.GONE
                    findCachedView(R.id.pictoNuit)!!.visibility = View.GONE
                    findCachedView(R.id.captionSoiree)!!.visibility = View.GONE
                    findCachedView(R.id.captionNuit)!!.visibility = View.GONE
                }

                // temperature du matin
                (findCachedView(R.id.tempMatin) as TextView).text = StringBuilder()
                    .append(objet.tempMaxMatin)
                    .append('°')
                    .toString()
                // temperature de l'après midi
                (findCachedView(R.id.tempAprem) as TextView).text = StringBuilder()
                    .append(objet.tempMaxApresMidi)
                    .append('°')
                    .toString()

                // Everything from temperature colours down to wind runs only while the fragment
                // has a context; without one these views keep their layout defaults.
                context?.let { ctx ->
                    // Set temperature texts color
                    (findCachedView(R.id.tempMatin) as TextView).setTextColor(
                        ctx.getColor(
                            PictoHelper.getTextColorTemperature(objet.tempMaxMatin)
                        )
                    )
                    (findCachedView(R.id.tempAprem) as TextView).setTextColor(
                        ctx.getColor(
                            PictoHelper.getTextColorTemperature(
                                objet.tempMaxApresMidi
                            )
                        )
                    )

                    // Set temperature background color
                    PictoHelper.setBackgroundCompat(
                        findCachedView(R.id.tempMatin)!!,
                        PictoHelper.getRoundRectColorTemperature(ctx, objet.tempMaxMatin)
                    )
                    // The backgrounds come from PictoHelper, keyed on the same temperature value
                    // that picked the text colour.
                    PictoHelper.setBackgroundCompat(
                        findCachedView(R.id.tempAprem)!!,
                        PictoHelper.getRoundRectColorTemperature(ctx, objet.tempMaxApresMidi)
                    )
                    // temperature de l'écart saisonnier
                    if (resources.getBoolean(R.bool.display_ecart)) {
                        // Both views are set explicitly because display_ecart is a resource flag
                        // and the layout default is not relied on in either branch.
                        findCachedView(R.id.ecart_container)!!.visibility = View.VISIBLE
                        findCachedView(R.id.ecart_arrow)!!.visibility = View.VISIBLE
                        (findCachedView(R.id.tempEcart) as TextView).text =
                            StringBuilder()
                                .append(objet.ecartSaisonnier)
                                .append('°')
                                .toString()
                        // Set Ecart temperature text color
                        (findCachedView(R.id.tempEcart) as TextView).setTextColor(
                            ctx.getColor(PictoHelper.getTextColorEcartTemperature(objet.getIntEcartSaisonnier()))
                        )
                        // Set Ecart temperature background color
                        PictoHelper.setBackgroundCompat(
                            findCachedView(R.id.tempEcart)!!,
                            PictoHelper.getRoundRectColorEcartTemperature(
                                ctx,
                                objet.getIntEcartSaisonnier()
                            )
                        )
                    } else {
                        // Hides the container together with the arrow, so none of the seasonal-gap
                        // views show.
                        findCachedView(R.id.ecart_container)!!.visibility = View.GONE
                        findCachedView(R.id.ecart_arrow)!!.visibility = View.GONE
                    }

                    // Pollution
                    if (DateUtils.isToday(objet.dateIso) && objet.pollution > 0) {
                        // Pollution shows only for today's date and a positive level; a level of 0
                        // or less, or another day, hides the whole block at the else branch.
                        PictoHelper.setBackgroundCompat(
                            findCachedView(R.id.current_pollute_layout)!!,
                            PictoHelper.getPastillePollution(ctx, objet.pollution)
                        )
                        // One colour is shared by label, value and info, and a level of 6 is shown
                        // as "6/10".
                        val pollutionColor = ctx.getColor(PictoHelper.getTextColorPollution(objet.pollution))
                        // Set Pollution texts color
                        (findCachedView(R.id.current_pollute_label) as TextView).setTextColor(pollutionColor)
                        (findCachedView(R.id.current_pollute_value) as TextView).setTextColor(pollutionColor)
                        (findCachedView(R.id.current_pollute_info) as TextView).setTextColor(pollutionColor)

                        (findCachedView(R.id.current_pollute_info) as TextView).text =
                            getString(PictoHelper.getTextPollution(objet.pollution))
                        (findCachedView(R.id.current_pollute_value) as TextView).text =
                            StringBuilder()
                                .append(objet.pollution)
                                .append("/10")
                                .toString()

                        findCachedView(R.id.current_pollute_layout)!!.visibility = View.VISIBLE
                    } else {
                        findCachedView(R.id.current_pollute_layout)!!.visibility = View.GONE
                    }

                    //Set instant temperature
                    if (DateUtils.isToday(objet.dateIso) && !objet.tempInstant.isNullOrEmpty()) {
                        // Colour and badge take 0 when the text is no number.
                        var tempNombreEntiere = 0
                        // Parsing may throw NumberFormatException; the catch shows the raw text
                        // with a degree sign, and tempNombreEntiere stays 0 for the colour and
                        // badge below.
                        try {
                            // Rounded to a tenth first, so 12.96 shows as "13" and ".0°".
                            val tempInstant = Math.round(objet.tempInstant!!.toFloat() * 10) / 10f

                            // toInt truncates toward zero, so -3.7 gives -3 and a decimal part of
                            // -0.7, which Math.abs turns positive before formatting.
                            tempNombreEntiere = tempInstant.toInt()
                            // Float subtraction leaves small errors, for example 12.3 - 12 =
                            // 0.3000002, which the one-decimal format below rounds away to "0.3".
                            val tempDecimalPart = tempInstant - tempNombreEntiere
                            // String.format uses the default locale, so the result can be "0,3"
                            // instead of "0.3"; the next replacements handle both forms.
                            val tempDecimalFormat = String.format("%.1f", Math.abs(tempDecimalPart))

                            // With display_decimal the integer and the decimal go to two views,
                            // and only the decimal view carries the degree sign; otherwise the
                            // integer alone gets it.
                            if (resources.getBoolean(R.bool.display_decimal)) {
                                // Between -1 and 0 the integer part keeps the sign: "-0".
                                (findCachedView(R.id.current_temp_value) as CustomTextView).text =
                                    if (tempInstant < 0 && tempNombreEntiere == 0) "-0" else tempNombreEntiere.toString()

                                // Strips the leading zero, so "0.3" or "0,3" becomes ".3", and
                                // 12.34 is shown as "12" plus ".3°".
                                val tempDecimalString =
                                    tempDecimalFormat.replace("0,", ".").replace("0.", ".")
                                (findCachedView(R.id.current_temp_value_dev) as CustomTextView).text =
                                    "$tempDecimalString°"
                                // The decimal view is set visible here because the other branch
                                // hides it.
                                findCachedView(R.id.current_temp_value_dev)!!.visibility = View.VISIBLE
                            } else {
                                (findCachedView(R.id.current_temp_value) as CustomTextView).text =
                                    tempNombreEntiere.toString() + "°"
                                findCachedView(R.id.current_temp_value_dev)!!.visibility = View.GONE
                            }
                        } catch (e: NumberFormatException) {
                            (findCachedView(R.id.current_temp_value) as CustomTextView).text =
                                objet.tempInstant.toString() + "°"
                        }
                        // The colour is keyed on the truncated integer part, so -0.4 and 0.4 both
                        // get the colour for 0.
                        val tempInstantColor = ctx.getColor(
                            PictoHelper.getTextColorTemperature(
                                tempNombreEntiere
                            )
                        )
                        // Set instant temperature texts color
                        (findCachedView(R.id.current_temp_value) as CustomTextView).setTextColor(tempInstantColor)
                        (findCachedView(R.id.current_temp_value_dev) as CustomTextView).setTextColor(tempInstantColor)
                        (findCachedView(R.id.current_temp_label) as TextView).setTextColor(tempInstantColor)

                        // The badge background is also keyed on the integer part.
                        PictoHelper.setBackgroundCompat(
                            findCachedView(R.id.current_temp_layout)!!,
                            PictoHelper.getPastilleColor(ctx, tempNombreEntiere)
                        )
                        // When today's instant temperature is shown, the confirmation badge is
                        // always hidden, so the temperature takes precedence over it.
                        findCachedView(R.id.current_temp_layout)!!.visibility = View.VISIBLE
                        findCachedView(R.id.confirm_layout)!!.visibility = View.GONE
                    } else {
                        // Without an instant temperature, the confirmation badge is shown if
                        // isAConfirmer is set, or else if isIncertain is set; if neither flag is
                        // set, its visibility is not changed here.
                        findCachedView(R.id.current_temp_layout)!!.visibility = View.GONE

                        // A confirmer / Incertain
                        if (objet.isAConfirmer) {
                            // isAConfirmer is tested first, so it wins when both flags are set; it
                            // is passed 1 to getRoundRectConfirm, and isIncertain is passed 2.
                            findCachedView(R.id.confirm_layout)!!.visibility = View.VISIBLE
                            (findCachedView(R.id.confirm_label) as TextView).text = getString(R.string.confirmer)
                            PictoHelper.setBackgroundCompat(
                                findCachedView(R.id.confirm_layout)!!,
                                PictoHelper.getRoundRectConfirm(ctx, 1)
                            )
                        } else if (objet.isIncertain) {
                            findCachedView(R.id.confirm_layout)!!.visibility = View.VISIBLE
                            (findCachedView(R.id.confirm_label) as TextView).text = getString(R.string.incertain)
                            PictoHelper.setBackgroundCompat(
                                findCachedView(R.id.confirm_layout)!!,
                                PictoHelper.getRoundRectConfirm(ctx, 2)
                            )
                        }
                    }

                    // The formatted risk gets a "%" suffix; the cumulative amount is added on a
                    // second line only when display_cumuls is true and the risk is above 0.
                    var risque: String = getString(R.string.p_pluie_risque, objet.risquePluie) + "%"
                    if (resources.getBoolean(R.bool.display_cumuls) && objet.risquePluie > 0) {
                        risque += "\n" + getString(R.string.p_pluie_cumuls, objet.cumulPluies)
                    }
                    (findCachedView(R.id.pluieValue) as TextView).text = risque
                    (findCachedView(R.id.pluiePicto) as ImageView).setImageResource(
                        PictoHelper.getResPictoPluie(ctx, objet.risquePluie)
                    )

                    // rafales >= 50
                    if (objet.rafales >= 50) {
                        // Gusts of 50 or more are shown with a colour that depends on the speed,
                        // so 50 shows and 49 is hidden.
                        findCachedView(R.id.rafales)!!.visibility = View.VISIBLE
                        (findCachedView(R.id.rafales) as TextView).text = getString(R.string.p_rafales, objet.rafales)
                        (findCachedView(R.id.rafales) as TextView).setBackgroundColor(
                            ctx.getColor(
                                PictoHelper.getBackgroundColorVent(
                                    objet.rafales
                                )
                            )
                        )
                    } else {
                        findCachedView(R.id.rafales)!!.visibility = View.GONE
                    }
                    (findCachedView(R.id.ventValue) as TextView).text = StringBuilder()
                        .append(getString(PictoHelper.getLibelleDirectionVent(objet.ventDirection)))
                        .append("\n")
                        .append(getString(PictoHelper.getLibelleForceVent(objet.ventForce)))
                        .toString()
                    (findCachedView(R.id.ventPicto) as ImageView).setImageResource(
                        PictoHelper.getResPictoVent(
                            ctx,
                            objet.ventDirection,
                            objet.ventForce,
                        )
                    )
                }

            }
            is List<*> -> {
                (findCachedView(R.id.dateMAJTendances) as TextView).text =
                    getString(R.string.update, DateUtils.getTimeOnly(bundle?.getString("dateMAJ")))
                // The cast is unchecked; each element is used as a PrevisionEnsuite only when it
                // is read below.
                val listPrevXJours = objet as List<PrevisionEnsuite>
                // commentaire
                listPrevXJours.getOrNull(0)?.let { prevision ->
                    val raw = prevision.commentaire
                    // The first entry supplies the commentary and the first picto, and the second
                    // supplies only the second picto. Entries after the second are ignored, and an
                    // empty list leaves both untouched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        (findCachedView(R.id.commentaryTendances) as TextView).text = Html.fromHtml(
                            raw,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        (findCachedView(R.id.commentaryTendances) as TextView).text = Html.fromHtml(raw)
                    }
                    (findCachedView(R.id.commentaryTendances) as TextView).movementMethod =
                        LinkMovementMethod.getInstance()
                    // picto du matin
                    (findCachedView(R.id.pictoMatin1) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            context, prevision.picto
                        )
                    )
                }
                // picto du matin (2)
                listPrevXJours.getOrNull(1)?.let { prevision ->
                    (findCachedView(R.id.pictoMatin2) as ImageView).setImageResource(
                        PictoHelper.getResPicto(
                            context, prevision.picto
                        )
                    )
                }
            }
        }
    }

    override fun onPageHidden() {
    }

    override fun clearCachedViews() {
        // Empties the same cache as onDestroyView; the next findCachedView refills it from the
        // current view.
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        // The cache map is created on first use.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // On a miss the id is looked up in the current view, and only a non-null result is stored.
        // While view is null, before creation or after destruction, the result is null and the
        // caller's cast or !! throws.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    /**
     * The map's values are typed View?, but findCachedView stores only non-null views and treats a
     * null entry as a miss.
     */
    var viewCache: HashMap<Int, View?>? = null
}
