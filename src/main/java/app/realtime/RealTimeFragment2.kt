/*
 * Fills the real-time pager in two steps: array pages are added synchronously, and graph pages are
 * appended when the expert API answers. Either callback reduces the pages to titles and hands them
 * to PagerUpdateTask on the main looper. findCachedView keeps looked-up views in viewCache until
 * onDestroyView clears it.
 */
package app.realtime

import android.os.Handler
import android.os.Looper
import android.view.View
import com.ixsadex.android.datas.bean.tempsReel.EtapeSimple
import com.ixsadex.android.toulouse.R
import data.api.APIExpertInterface
import org.koin.android.ext.android.inject

/**
 * Pages come from resource arrays plus graph URLs fetched for "paris". The pager is built once
 * that fetch returns; when it fails, with the pages of the resource arrays alone.
 */
class RealTimeFragment2 : RealTimeFragment() {

    /**
     * Map from resource id to the view found under it; created on first lookup and emptied by
     * clearViews, so views of a destroyed view hierarchy are not handed back.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun getSectionName() = "RealTimeFrance"

    companion object {
        /**
         * Kept in the companion, so every instance shares it and it keeps the last key passed to
         * newInstance even after that fragment is gone; PagerUpdateTask reads it to pick the
         * opening page.
         */
        var dashboardKey: Int = 0

        fun newInstance(key: Int): RealTimeFragment2 {
            // The key is not put in the fragment's arguments, so only this static field carries
            // it.
            dashboardKey = key

            return RealTimeFragment2()
        }
    }

    override fun loadData() {
        // A refresh builds the pages again.
        etapes.clear()
        val dashboardKeys = resources.getStringArray(R.array.realtime_dashboard_key)
        val animUrls = resources.getStringArray(R.array.realtime_anim_urls)
        val animTitles = resources.getStringArray(R.array.realtime_anim_titles)
        val animDashboardKeys = resources.getStringArray(R.array.realtime_anim_dashboard_key)

        // Anim keys come first, then realtime_dashboard_key; the loop reads this list by anim URL
        // index, so with 2 anim keys and 3 anim URLs the third page takes the first entry of
        // realtime_dashboard_key.
        val dashboardKeysPlusAnimDashboardKeys = animDashboardKeys + dashboardKeys
        // Without an attached context no array page is added.
        context?.let { context ->
            animUrls.indices.forEach { index ->
                val dashboardKey = dashboardKeysPlusAnimDashboardKeys[index]
                // getIdentifier finds a string resource by that name in this package and gives 0
                // when none exists; that id becomes the page's fourth argument.
                val resId = context.resources.getIdentifier(dashboardKey, "string", context.packageName)
                etapes.add(EtapeSimple(animTitles[index], "", animUrls[index], resId))
            }
        }

        val apiExpert: APIExpertInterface by inject()
        // The success callback appends ten graph pages after the array pages, so they follow them
        // in the pager.
        APIExpertInterface.subscribe(apiExpert.getAdviceExpertManager("paris"), {
            etapes.add(EtapeSimple("Températures actuelles", "", it.graphs.currentTemperatureUrl, id))
            etapes.add(EtapeSimple("Températures minimales", "", it.graphs.minTemperatureUrl, id))
            etapes.add(EtapeSimple("Températures maximales", "", it.graphs.maxTemperatureUrl, id))
            etapes.add(EtapeSimple("Températures", "fonction de l'humidité", it.graphs.humidityTemperatureUrl, id))
            etapes.add(EtapeSimple("Températures", "fonction du vent", it.graphs.windTemperatureUrl, id))
            etapes.add(EtapeSimple("Vent", "(direction & vitesse)", it.graphs.windUrl, id))
            etapes.add(EtapeSimple("Rafales", "", it.graphs.gustsUrl, id))
            etapes.add(EtapeSimple("Pression", "(24h)", it.graphs.pressureUrl, id))
            etapes.add(EtapeSimple("Préssion", "(écart 24h)", it.graphs.pressureDeltaUrl, id))
            etapes.add(EtapeSimple("Humidité", "", it.graphs.humidityUrl, id))


            // Titles are taken before posting, and only from pages with a non-null
            // newUrlGraphique, so the spinner and indicator count only those pages.
            val titles = etapes.filter { etape -> etape.newUrlGraphique != null }.map { etape -> etape.titreString }
            // Posting to the main looper keeps the view changes on the main thread, whichever
            // thread this callback runs on.
            Handler(Looper.getMainLooper()).post(PagerUpdateTask(this, titles))


        }, {
            // The pages of the resource arrays still show, and a pull tells of the failure.
            val titles = etapes.filter { etape -> etape.newUrlGraphique != null }.map { etape -> etape.titreString }
            Handler(Looper.getMainLooper()).post {
                showError("Error : " + it.message)
                // Runs inside the block posted to the main looper, right after showError, so both
                // happen in one main-thread step.
                PagerUpdateTask(this, titles).run()
            }
        }, { })

    }

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    /**
     * Returns null while the fragment has no view, without caching. A null from findViewById is
     * stored, but the null check treats it as a miss, so it is looked up again on the next call.
     */
    override fun <T : View?> findCachedView(resId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![resId]
        if (cachedView == null) {
            val rootView = view ?: return null as T
            cachedView = rootView.findViewById(resId)
            viewCache!![resId] = cachedView
        }

        return cachedView as T
    }
}
