/*
 * Lists dashboard items in a RecyclerView built from four parallel string arrays read from
 * resources, where each item can be switched on or off. getItemViewType picks one of three row
 * layouts by comparing the item's key with two resource strings. onBindViewHolder then fills the
 * row with a WebView page, bulletin text or a Glide image. All rows share ItemHolder's click
 * handling, which toggles selection and writes it through DashboardHelper, and binding reads that
 * state back.
 */
package app.dashboard

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.BaseFragment
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.app.StringHelper
import fr.endofline.citiesweather.helpers.config.DashboardHelper
import fr.endofline.citiesweather.helpers.network.BulletinHelper
import fr.endofline.citiesweather.helpers.network.PhotosHelper
import fr.endofline.citiesweather.helpers.network.StationHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Calendar
import java.util.Locale

class DashboardFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Index i of each array belongs to the same item. The row count comes from titles, and
        // getItemViewType indexes keys with no bounds check, so keys must be at least as long as
        // titles.
        val keys = resources.getStringArray(R.array.dashboard_keys)
        val titles = resources.getStringArray(R.array.dashboard_titles)
        val descriptions = resources.getStringArray(R.array.dashboard_descriptions)
        val images = resources.getStringArray(R.array.dashboard_images)

        findCachedView<RecyclerView>(R.id.recycler)!!.setHasFixedSize(true)
        findCachedView<RecyclerView>(R.id.recycler)!!.layoutManager = LinearLayoutManager(activity)
        context?.let { context ->

            context.getDrawable(R.drawable.recycler_divider)?.let { drawable ->
                val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
                dividerItemDecoration.setDrawable(drawable)
                findCachedView<RecyclerView>(R.id.recycler)!!.addItemDecoration(dividerItemDecoration)
            }

        }

        findCachedView<RecyclerView>(R.id.recycler)!!.adapter = SettingsAdapter(keys, titles, descriptions, images)
    }

    inner class SettingsAdapter(
        val keys: Array<String>,
        val titles: Array<String>,
        val descriptions: Array<String>,
        val images: Array<String>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return titles.size
        }

        /**
         * Type 1 is the WebView row, 2 the bulletin row and anything else 0, matched to layouts in
         * onCreateViewHolder. With no context both comparisons fail, so every row falls back to 0.
         */
        override fun getItemViewType(position: Int): Int {
            val key = keys[position]

            return when {
                key == context?.getString(R.string.dashboard_key_suivi_pluies) -> 1
                key == context?.getString(R.string.dashboard_key_bulletin) -> 2
                else -> 0
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = viewHolder as ItemHolder
            val key = keys.getOrNull(position)
            if (key != null) {
                // ItemHolder.onClick reads this tag to know which key to add or remove.
                itemHolder.itemView.tag = key
                val title = itemHolder.itemView.findViewById<TextView>(R.id.title)
                title.text = titles.getOrNull(position)
                val description = itemHolder.itemView.findViewById<TextView>(R.id.description)
                description.text = descriptions.getOrNull(position)

                if (viewHolder is WebViewHolder) {
                    val wv = itemHolder.itemView.findViewById<WebView>(R.id.suivi_wv)
                    if (wv != null) {
                        // Each bind reconfigures the WebView and calls loadUrl again, so a rebound
                        // or recycled row reloads the page.
                        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        wv.setBackgroundColor(Color.TRANSPARENT)

                        wv.settings.javaScriptEnabled = true

                        wv.webChromeClient = WebChromeClient()
                        wv.webViewClient = WebViewClient()

                        // Zoom to fit the large image
                        val factor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, context?.resources?.displayMetrics)
                        // Worked example: 120 dp at density 3 is 360 px. On a 1080 px wide screen,
                        // 360*100/1080 is 33.3, truncated to 33. Then 33*1080/550 gives 64 after
                        // integer division, an initial scale of 64 percent.
                        wv.setInitialScale((factor * 100 / (context?.resources?.displayMetrics?.widthPixels ?: 0)).toInt() * (context?.resources?.displayMetrics?.widthPixels ?: 0) / 550)

                        (wv.layoutParams).height = context?.resources?.displayMetrics?.widthPixels ?: 0

                        wv.loadUrl(getString(R.string.url_suiviPluies))
                        wv.setOnTouchListener(WebViewTouchListener(this@SettingsAdapter, viewHolder, position))
                    }
                } else if (viewHolder is ImageHolder) {
                    images.getOrNull(position)?.let {
                        // This runs only when the row has an images entry. Webcam, temperature and
                        // photo rows take their URL from a helper, and a null result leaves the
                        // image unset. The two France rows fill the date template, and any other
                        // key uses its entry as is.
                        val url: String? = when (key) {
                            getString(R.string.dashboard_key_webcam) -> context?.let { StationHelper.getUrlWebcam(it) }
                            getString(R.string.dashboard_key_temperatures) -> context?.let { StationHelper.getUrlTemperature(it) }
                            getString(R.string.dashboard_key_photos) -> context?.let { PhotosHelper.getUrlFirstPic(it) }
                            getString(R.string.dashboard_key_temperatures_france), getString(R.string.dashboard_key_previsions_france) -> {
                                // Calendar.MONTH counts from 0, hence the +1. Month and day are
                                // padded to two digits, so month 3 and day 5 become 03 and 05.
                                // DATEISO-NOSPACE then becomes the year followed by 0305, and
                                // DATEISO becomes the year followed by -03-05.
                                val date = Calendar.getInstance(Locale.getDefault())
                                val year = date.get(Calendar.YEAR)
                                val month = date.get(Calendar.MONTH) + 1
                                val day = date.get(Calendar.DAY_OF_MONTH)
                                val monthFormat = if (month < 10) {
                                    "0$month"
                                } else {
                                    "$month"
                                }
                                val dayFormat = if (day < 10) {
                                    "0$day"
                                } else {
                                    "$day"
                                }
                                // The longer placeholder goes first, as "DATEISO" is a prefix of it
                                images.getOrNull(position)?.split("DATEISO-NOSPACE")?.joinToString(separator = "$year$monthFormat$dayFormat")?.split("DATEISO")?.joinToString(separator = "$year-$monthFormat-$dayFormat")
                            }
                            else -> images.getOrNull(position)
                        }

                        url?.let {
                            // The URL passes through PictoHelper.getTimedUrl before loading. Glide
                            // shows the launcher icon until the image arrives and keeps the
                            // original downloaded data in its disk cache.
                            val finalUrl = PictoHelper.getTimedUrl(url)

                            context?.let {
                                Glide.with(it)
                                        .load(finalUrl)
                                        .placeholder(R.mipmap.ic_launcher)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(itemHolder.itemView.findViewById<ImageView>(R.id.image))
                            }
                        }
                    }
                } else if (viewHolder is BulletinHolder) {
                    // The bulletin row shows BulletinHelper's HTML as styled text in a TextView
                    // rather than in a WebView.
                    context?.let {
                        itemHolder.itemView.findViewById<TextView>(R.id.bulletin).text =
                                StringHelper.toHtml(BulletinHelper.getDataBulletin(it))
                    }
                }

                // Selection is reapplied from DashboardHelper on every bind while an activity is
                // attached, so a recycled view does not keep the previous row's state.
                activity?.let {
                    itemHolder.itemView.isSelected = DashboardHelper.isEnabled(it, key)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> WebViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.dashboard_setting_item_webview,
                        parent,
                        false
                    )
                )
                2 -> BulletinHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.dashboard_setting_item_bulletin,
                        parent,
                        false
                    )
                )
                else -> ImageHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.dashboard_setting_item,
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * Each row toggles its own selected state on click. When its tag is a String key and an
     * activity is attached, it also appends that key to DashboardHelper or removes it, to match.
     */
    open inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            view.isSelected = !view.isSelected

            val tag = view.tag
            if (tag != null && tag is String) {
                activity?.let {
                    if (view.isSelected) {
                        DashboardHelper.appendItem(it, tag)
                    } else {
                        DashboardHelper.removeItem(it, tag)
                    }
                }
            }
        }
    }

    /**
     * The three holder subclasses add nothing of their own; their class alone tells
     * onBindViewHolder which content to bind.
     */
    inner class WebViewHolder(view: View) : ItemHolder(view)

    inner class BulletinHolder(view: View) : ItemHolder(view)

    inner class ImageHolder(view: View) : ItemHolder(view)

    override fun getLayoutId() = R.layout.fragment_dashboard

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * The cache is cleared here so views from the old hierarchy are not handed out after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private var viewCache : HashMap<Int, View>? = null

    /**
     * Looks a view up once per id and reuses it. When there is no view or the id is missing, the
     * lambda returns null from the function, so nothing is cached and a later call looks again.
     */
    private fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        return viewCache!!.getOrPut(id) { getView()?.findViewById(id) ?: return null } as T?
    }
}
