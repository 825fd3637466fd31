package app.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.app.PictoHelper
import fr.endofline.citiesweather.helpers.config.DashboardHelper
import fr.endofline.citiesweather.helpers.network.PhotosHelper
import fr.endofline.citiesweather.helpers.network.StationHelper

/**
 * The home dashboard: the items DashboardHelper holds, in its order. Collapsed, only the head
 * items (the first row of the grid) show; expanded, all of them. A tap opens the item in
 * MainActivity.
 */
class DashboardAdapter(private val context: Context) : RecyclerView.Adapter<DashboardAdapter.ItemHolder>() {

    var collapsed = false

    var isCollapsed: Boolean
        get() = collapsed
        @JvmName("setIsCollapsed")
        set(value) {
            collapsed = value
        }

    private var items: MutableList<String> = DashboardHelper.getItems(context).toMutableList()

    // dashboard key -> title, from the parallel arrays
    private val titles: Map<String, String> = context.resources.getStringArray(R.array.dashboard_keys)
        .zip(context.resources.getStringArray(R.array.dashboard_titles)).toMap()

    private val headCount = context.resources.getInteger(R.integer.dashboard_items_rows)

    fun collapse() {
        collapsed = true
        notifyDataSetChanged()
    }

    fun reload() {
        items = DashboardHelper.getItems(context).toMutableList()
        notifyDataSetChanged()
    }

    fun moveItem(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        DashboardHelper.moveItem(context, from, to)
        notifyItemMoved(from, to)
    }

    override fun getItemCount(): Int = if (collapsed) minOf(headCount, items.size) else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val key = items[position]
        holder.itemView.tag = key
        holder.itemView.findViewById<TextView>(R.id.title).text = titles[key] ?: key

        val image = holder.itemView.findViewById<ImageView>(R.id.image)
        // The station and photo items show their latest picture; the others the app's icon.
        val url = when (key) {
            context.getString(R.string.dashboard_key_webcam) -> StationHelper.getUrlWebcam(context)
            context.getString(R.string.dashboard_key_temperatures) -> StationHelper.getUrlTemperature(context)
            context.getString(R.string.dashboard_key_photos) -> PhotosHelper.getUrlFirstPic(context)
            else -> null
        }
        if (url != null) {
            Glide.with(context).load(PictoHelper.getTimedUrl(url)).placeholder(R.mipmap.ic_launcher).into(image)
        } else {
            Glide.with(context).clear(image)
            image.setImageResource(R.mipmap.ic_launcher)
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            (context as? MainActivity)?.openDashboardItem(view.tag as String)
        }
    }
}
