/*
 * Loads the photo list from the webservice and shows it as a horizontal, one-photo-per-page
 * slideshow. loading() builds an XML request whose success callback stores the sorted photos in a
 * field and creates or refreshes PhotoAdapter, which reads that same field at bind time. The error
 * callback swaps the loader for an error view. onViewCreated sets up the list and its scroll
 * listener before calling loading(), and onPause cancels any pending request.
 */
package app.photo.fragments

import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.Photo
import com.ixsadex.android.datas.bean.Photos
import com.ixsadex.android.datas.parser.PhotosParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import app.refresh.RefreshFragment
import fr.endofline.citiesweather.helpers.app.CityHelper
import androidx.recyclerview.widget.PagerSnapHelper

class PhotosFragment2 : RefreshFragment() {

    /**
     * Sorted list shared with PhotoAdapter; it stays null until the first successful response, so
     * the adapter reports zero items until then.
     */
    private var photos: List<Photo>? = null
    /**
     * Kept so onPause can cancel the request still in flight.
     */
    private var photosRequest: XMLGenericRequest<Photos>? = null
    /**
     * Created once: attaching a second helper to the same list throws, so each response reuses
     * this one.
     */
    private val snapHelper = PagerSnapHelper()

    override fun getLayoutId(): Int = R.layout.fragment_photos_slideshow

    override fun loadData() = loading()

    /**
     * Hides any earlier error, picks the URL, builds the request and hands it to addRequest; each
     * call replaces photosRequest with the new request.
     */
    override fun loading() {
        // requireView throws when there is no view, so this must run only between onViewCreated
        // and onDestroyView.
        val errorView = requireView().findViewById<TextView>(R.id.photos_error)
        errorView.visibility = View.GONE
        var url: String
        // The generic app asks for the generic photo feed; a city build passes its own code_ws
        // string to get that city's photos.
        if (CityHelper.isGenericApp(context)) {
            url = WebserviceUrlBuilder.getInstance(activity).genericPhotosUrl
        } else {
            url = WebserviceUrlBuilder.getInstance(activity).getPhotosUrl(context?.getString(R.string.code_ws))

        }


        //L'url du webService est géré dans une classe à part : WebserviceUrlBuilder

        // Requête
        photosRequest = XMLGenericRequest(
            url, PhotosParser(),
            object : XMLGenericRequest.CustomListener<Photos?> {
                override fun onResponse(response: Photos?) {
                    when {
                        response != null -> {
                            // Ordered by image path so a refresh keeps a stable order: "a.jpg"
                            // comes before "b.jpg" whatever order the server used.
                            photos = response.photos.sortedBy { it.urlPhoto }
                            val pRecycler = view?.findViewById<RecyclerView>(R.id.recycler_slideshow)
                            // The first response creates the adapter and jumps to the requested
                            // photo; later refreshes only notify it, keeping the user's position.
                            if (pRecycler?.adapter == null) {
                                pRecycler?.adapter = PhotoAdapter()
                                // PhotosActivity opens the slideshow at the photo tapped in the grid.
                                pRecycler?.scrollToPosition(activity?.intent?.getIntExtra("position", 0) ?: 0)
                            } else {
                                pRecycler?.adapter?.notifyDataSetChanged()
                            }

                            // Makes each fling settle on a single photo; attaching to the list it
                            // already holds does nothing.
                            snapHelper
                                    .attachToRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_slideshow))
                            android.os.Handler(Looper.getMainLooper())
                                    .postDelayed({ }, 1000)

                            android.os.Handler(Looper.getMainLooper()).post { }
                        }

                    }
                    // Arrêter l'animation du Swipe Refresh
                    stopRefreshing()
                }

                override fun onResponseUpdate(response: Photos?) {}
            }, Response.ErrorListener { e ->
                showError("Error : " + e.message)
                // Arrêter l'animation du Swipe Refresh
                stopRefreshing()
                // Uses view? because the answer may arrive after the view is gone.
                val loader = view?.findViewById<ProgressBar>(R.id.photos_loader)
                loader?.visibility = View.GONE

                val errorView = view?.findViewById<TextView>(R.id.photos_error)
                errorView?.visibility = View.VISIBLE
            })

        // Ajouter la requête à la queue Volley
        photosRequest?.let { addRequest(it) }
    }

    /**
     * Cancelling here stops a late response from touching a fragment the user has left.
     */
    override fun onPause() {
        super.onPause()
        // Annuler la requete si on quitte le fragment
        photosRequest?.cancel()
    }

    override fun clearViews() {}


    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * ADAPTER
     * ---------------------------------------------------------------------------------------------
     */
    inner class PhotoAdapter : RecyclerView.Adapter<PhotoViewHolder>() {

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            // Skips binding when the fragment is detached or the position is past the current
            // list, as can happen right after a refresh shrinks it.
            val context = context ?: return
            val photo = photos?.getOrNull(position) ?: return
            // urlPhoto is a path relative to the webservice base URL.
            Glide.with(context)
                    .load(WebserviceUrlBuilder.getInstance(context).baseUrl + photo.urlPhoto)
                    .into(holder.itemView.findViewById<ImageView>(R.id.photo));
            // Comments may hold HTML markup, which fromHtml turns into styled text.
            holder.itemView.findViewById<TextView>(R.id.caption).text =
                    Html.fromHtml(photo.comment)
        }

        override fun getItemCount() = photos?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PhotoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_photo, parent, false)
            )
    }

    /**
     * Only wraps the inflated view; onBindViewHolder looks up the image and caption on each bind.
     */
    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Horizontal, not reversed: the first photo is at the left edge.
         */
        requireView().findViewById<RecyclerView>(R.id.recycler_slideshow).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.recycler_slideshow).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reports a page only when the offset is a whole number of screen widths. With a
                // width of 1080, an offset of 2160 lands exactly on a page, the first visible item
                // is 2, and "Photos/2" is sent; offsets in between are ignored.
                val scrollOffset = recyclerView.computeHorizontalScrollOffset()
                if (scrollOffset % (context?.resources?.displayMetrics?.widthPixels
                                ?: 0) == 0) {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.let {
                        navigateToPage("Photos/$it")
                    }
                }
            }
        })

        /**
         * Loads right away, once the list and its listener are ready to receive data.
         */
        loading()
    }
}
