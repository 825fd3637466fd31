/*
 * Shows a bulletin as an HTML page in a WebView under a pull-to-refresh layout, with an optional
 * ad banner. A pull or loadData asks BulletinHelper for an update. Between onStart and onStop this
 * fragment is registered as a listener, so onDataChanged calls showBulletin. onViewCreated also
 * renders at once from whatever BulletinHelper already holds. Views are looked up once and kept in
 * viewCache until the view is destroyed.
 */
package app.bulletin

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.refresh.RefreshFragment
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.app.StringHelper
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.helpers.network.BulletinHelper
import fr.endofline.citiesweather.helpers.network.DataHelper
import tv.recatch.adsmanager.common.GenericAd
import tv.recatch.adsmanager.common.GenericAdBanner
import tv.recatch.adsmanager.view.GenericBannerView

class BulletinFragment : RefreshFragment(), DataHelper.DataChangedListener {

    /**
     * Date of the bulletin now on screen. It starts as null, and is null again once the view is
     * gone, so the first showBulletin call of each view always renders.
     */
    private var lastDate: String? = null

    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun logVisibility() {
        super.logVisibility()
        trackScreen("Bulletin")
    }

    /**
     * Shows the spinner, then starts an update with the application context rather than the
     * fragment. The spinner is cleared by showBulletin, which onDataChanged calls.
     */
    override fun loadData() {
        refreshLayout?.isRefreshing = true
        context?.applicationContext?.let { BulletinHelper.updateBulletin(it) }
    }

    override fun onDataChanged(helper: DataHelper) {
        showBulletin()
    }

    override fun onStart() {
        super.onStart()
        refreshLayout?.let {
            scrollListener = ScrollListener(it, this)
            it.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

        BulletinHelper.addListener(this)
    }

    override fun onStop() {
        refreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        // Removed here, as it was added in onStart: a pause alone keeps the updates coming.
        BulletinHelper.removeListener(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findCachedView<WebView>(R.id.bulletin_webview)!!.setBackgroundColor(Color.TRANSPARENT)

        showBulletin()

        // With ads on, the banner is set up and given a listener whose e override hides it and
        // whose f override shows it again. With ads off, the banner is just hidden.
        if (SettingsHelper.adsEnabled(context)) {
            findCachedView<GenericBannerView>(R.id.bulletin_ad_view)!!.f(GenericAdBanner.a())
            findCachedView<GenericBannerView>(R.id.bulletin_ad_view)!!.e(object : GenericAd.a() {
                override fun e(message: String?) {
                    findCachedView<GenericBannerView>(R.id.bulletin_ad_view)?.visibility = View.GONE
                }

                override fun f(adView: View?) {
                    findCachedView<GenericBannerView>(R.id.bulletin_ad_view)?.visibility = View.VISIBLE
                }
            })
            findCachedView<GenericBannerView>(R.id.bulletin_ad_view)!!.k("waterfallBloc", this)
        } else {
            findCachedView<GenericBannerView>(R.id.bulletin_ad_view)?.visibility = View.GONE
        }

    }


    fun showBulletin() {
        context?.let {
            val newDate = BulletinHelper.getDateISOBulletin(it)
            // Only dates are compared. A body that changed under the same date is not redrawn, and
            // if both dates are null nothing is drawn.
            val bulletinChanged = newDate != lastDate

            if (bulletinChanged) {
                val data = BulletinHelper.getDataBulletin(it)

                // Wraps the bulletin body in a page whose style makes text white and slightly
                // smaller. It also stretches every image to the full width, with its height scaled
                // to match.
                val html = buildString {
                    append("<html>")
                    append("  <head>")
                    append("    <style type=\"text/css\">")
                    append("body{color: #fff; font-size: 0.9em} img { width: 100% !important; height: auto !important; }")
                    append("</style>")
                    append("  </head>")
                    append("  <body>")
                    append(data)
                    append("  </body>")
                    append("</html>")
                }

                // Relative links and images in the body resolve against the base URL, and
                // about:blank is given as the history entry.
                findCachedView<WebView>(R.id.bulletin_webview)!!.loadDataWithBaseURL("http://www.forecast-portal.example/", html, "text/html", "utf-8", "about:blank")

                findCachedView<TextView>(R.id.dateMAJ)!!.text = StringHelper.toHtml(getString(R.string.update, BulletinHelper.getFormattedDateBulletin(it)))

                // Reveals the page and hides the loader and error views. It then records the date,
                // so the same bulletin is not rebuilt on the next callback.
                findCachedView<WebView>(R.id.bulletin_webview)!!.visibility = View.VISIBLE
                findCachedView<ProgressBar>(R.id.bulletin_loader)!!.visibility = View.GONE
                findCachedView<TextView>(R.id.bulletin_error)!!.visibility = View.GONE
                lastDate = newDate
            }

            // Runs whether or not anything was redrawn, so a refresh that brings the same date
            // still clears the spinner.
            stopRefreshing()
        }
    }

    override fun getLayoutId() = R.layout.fragment_bulletin

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
        lastDate = null
    }

    /**
     * Lets the pull-to-refresh gesture start only while the WebView is scrolled to its top. Lower
     * down, a downward drag scrolls the page instead of refreshing.
     */
    class ScrollListener(
            private val layout: SwipeRefreshLayout,
            private val fragment: BulletinFragment
    ) : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            layout.isEnabled = fragment.findCachedView<WebView>(R.id.bulletin_webview)!!.scrollY == 0
        }
    }

    private var viewCache : HashMap<Int, View>? = null

    /**
     * Looks a view up once per id and reuses it. If there is no view yet or the id is not found,
     * the lambda returns null from the whole function, so nothing is cached and a later call tries
     * again. The cast to T is unchecked.
     */
    private fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        return viewCache!!.getOrPut(id) { getView()?.findViewById(id) ?: return null } as T?
    }
}
