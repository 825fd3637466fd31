/*
 * Shows a four-column grid of photo thumbnails fetched from the web service. onViewCreated sizes
 * the grid from the screen width and starts loadData, whose XML request fills photoList. The
 * response handler then attaches PhotoGridAdapter, which reads photoList and columnWidth on every
 * call, and posts HideLoaderRunnable to swap the loader for the grid a second later. Both the
 * success and error paths call stopRefreshing. onStart and onStop add and remove the same scroll
 * listener, and onPause cancels the request kept in photosRequest.
 */
package app.photo.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.android.volley.Response
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.Photo
import com.ixsadex.android.datas.bean.Photos
import com.ixsadex.android.datas.parser.PhotosParser
import com.ixsadex.android.datas.volley.FadeInNetworkImageView
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.helpers.app.CityHelper
import fr.endofline.citiesweather.ui.activity.PhotosActivity
import app.refresh.RefreshFragment

/**
 * Displays photos taken by users.
 */
class PhotosFragment : RefreshFragment() {

    /**
     * Null until the first parsed response. The adapter dereferences it, so it must be assigned
     * before the adapter is attached, which is the order the response handler uses.
     */
    private var photoList: List<Photo>? = null
    /**
     * Kept so onPause can cancel it; each loadData call replaces it with a new request.
     */
    private var photosRequest: XMLGenericRequest<Photos>? = null
    /**
     * Side in pixels of each square cell. It is computed once in onViewCreated and applied by the
     * adapter to every cell's layout params.
     */
    private var columnWidth: Int = 0
    /**
     * Held so onStop removes exactly the listener instance that onStart registered.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * The layout must provide grid_view, photos_loader and photos_error; fab is looked up with a
     * null check, so it may be missing.
     */
    override fun getLayoutId(): Int = R.layout.fragment_photos

    override fun logVisibility() {
        super.logVisibility()
        navigateToPage("Photos")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gutterWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
                resources.displayMetrics)
        val metrics = context?.resources?.displayMetrics

        // Four columns share the width with five gutters: left padding, right padding and three
        // spacings. For example, a 1080 px screen at density 3 gives a 15 px gutter, and (1080 -
        // 75) / 4 = 251.25, truncated to 251 px.
        columnWidth = (((metrics?.widthPixels ?: 0) - 5 * gutterWidth) / 4).toInt()
        requireView().findViewById<GridView>(R.id.grid_view).numColumns = 4
        requireView().findViewById<GridView>(R.id.grid_view).columnWidth = columnWidth
        // NO_STRETCH keeps columns at exactly columnWidth, matching the square layout params the
        // adapter gives each cell.
        requireView().findViewById<GridView>(R.id.grid_view).stretchMode = GridView.NO_STRETCH
        requireView().findViewById<GridView>(R.id.grid_view).setPadding(gutterWidth.toInt(),
                gutterWidth.toInt(), gutterWidth.toInt(), gutterWidth.toInt())
        requireView().findViewById<GridView>(R.id.grid_view).horizontalSpacing = gutterWidth.toInt()
        requireView().findViewById<GridView>(R.id.grid_view).verticalSpacing = gutterWidth.toInt()

        loadData()

        val fastFab = view.findViewById<ImageButton>(R.id.fab)
        // A click shows the posting form through MainActivity; under any other host activity the
        // click does nothing.
        fastFab?.setOnClickListener {
            (activity as? MainActivity)?.showFragment(PostPhotoFragment())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only the search menu inflated here.
        menu.clear()
        inflater.inflate(R.menu.menu_search, menu)
    }

    /**
     * Cancelling on pause keeps a late response from reaching handlers that call requireView after
     * the view may be gone.
     */
    override fun onPause() {
        super.onPause()

        //cancel pending requests
        if (photosRequest != null) photosRequest!!.cancel()
    }

    /**
     * Hides any previous error, picks the URL, builds the request and queues it through
     * addRequest.
     */
    override fun loadData() {
        requireView().findViewById<TextView>(R.id.photos_error).visibility = View.GONE
        var photoPostsUrl: String?
        photoPostsUrl = if (CityHelper.isGenericApp(context)) {
            val urlBuilder = WebserviceUrlBuilder.getInstance(activity)
            urlBuilder.genericPhotosUrl
        } else {
            val urlBuilder = WebserviceUrlBuilder.getInstance(activity)
            urlBuilder.getPhotosUrl(context?.getString(R.string.code_ws))
        }
        photosRequest = XMLGenericRequest(
                photoPostsUrl,
                PhotosParser(),
                object : XMLGenericRequest.CustomListener<Any?> {
                    override fun onResponse(response: Any?) {
                        val photos = response as Photos?
                        if (photos != null) {
                            // Sorting happens once here, so adapter positions, and the position
                            // sent on click, follow the sorted order.
                            photoList = photos.photos.sortedWith(PhotoComparator())

                            requireView().findViewById<GridView>(R.id.grid_view).adapter = PhotoGridAdapter()
                            val handler = Handler()
                            val hideLoaderRunnable = HideLoaderRunnable(this@PhotosFragment)
                            // The loader stays up for a second after the adapter is set. The
                            // runnable checks for a null view, so it does nothing if the view is
                            // destroyed in the meantime.
                            handler.postDelayed(hideLoaderRunnable, 1000)
                        }

                        // This runs even when the response is null; the refresh indicator stops,
                        // but the loader stays visible and no adapter is set.
                        stopRefreshing()
                    }

                    override fun onResponseUpdate(result: Any?) {
                    }
                }, Response.ErrorListener { error ->
                    showError("Error : " + error.message)
                    stopRefreshing()
                    // On failure the loader is hidden and the error text shown; the next loadData
                    // call hides that text again.
                    requireView().findViewById<ProgressBar>(R.id.photos_loader).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.photos_error).visibility = View.VISIBLE
                }
        )
        addRequest(photosRequest!!)
    }

    override fun onStart() {
        super.onStart()
        // Only allow pull-to-refresh when the grid is scrolled to the top
        scrollListener = ViewTreeObserver.OnScrollChangedListener {
            // canScrollVertically with -1 asks whether the grid can still scroll up, so refresh is
            // enabled only when the grid is at its top.
            refreshLayout?.isEnabled = !ViewCompat
                    .canScrollVertically(requireView().findViewById<GridView>(R.id.grid_view), -1)
        }
        refreshLayout?.let {
            it.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
        }
    }

    override fun onStop() {
        refreshLayout?.let {
            it.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        }
        super.onStop()
    }

    private inner class PhotoGridAdapter : BaseAdapter() {

        /**
         * photoList is non-null here because the adapter is created only after it is assigned.
         */
        override fun getCount(): Int {
            return photoList!!.size
        }

        override fun getItem(position: Int): Any {
            return photoList!![position]
        }

        /**
         * The id is simply the position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Give some characteristics to grid cell
            val myImageView: FadeInNetworkImageView
            // Recycled cells are reused as they are. Every property below is set again because a
            // recycled cell still carries the previous position's image, size and click listener.
            if (convertView == null) {
                myImageView = FadeInNetworkImageView(activity)
            } else {
                myImageView = convertView as FadeInNetworkImageView
            }
            val photo = photoList!![position]
            myImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            myImageView.layoutParams = AbsListView.LayoutParams(columnWidth, columnWidth)
            // The thumbnail URL is the service base URL followed by the photo's urlThumb, loaded
            // through the inherited imageLoader.
            myImageView.setImageUrl(WebserviceUrlBuilder.getInstance(activity).baseUrl + photo.urlThumb,
                    imageLoader)
            myImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(activity, PhotosActivity::class.java)
                    // The intent carries only the index into the sorted list, under the key
                    // "position".
                    intent.putExtra("position", position)
                    activity?.startActivity(intent)
                }
            })
            return myImageView
        }
    }

    companion object {

        private const val DEFAULT_POSITION = 0
    }
}
