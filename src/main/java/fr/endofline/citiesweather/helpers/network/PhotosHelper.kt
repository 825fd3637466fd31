package fr.endofline.citiesweather.helpers.network

import android.content.Context
import com.android.volley.Response
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.Photos
import com.ixsadex.android.datas.parser.PhotosParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R

/**
 * The latest of the users' photos of the city, shown on the dashboard.
 */
object PhotosHelper : DataHelper() {

    private const val KEY_FIRST_PIC = "photos_first_pic"

    private var updated = false

    /**
     * Fetches the city's photos feed (newest first) and stores the first photo's URL.
     */
    fun updatePhotos(context: Context) {
        updated = true
        val builder = WebserviceUrlBuilder.getInstance(context)
        val url = builder.getPhotosUrl(context.getString(R.string.code_ws))
        addRequest(context, XMLGenericRequest(url, PhotosParser(), object : XMLGenericRequest.CustomListener<Photos> {
            override fun onResponse(response: Photos?) {
                if (response != null) {
                    // Photo paths are relative to the webservice's base address.
                    val firstPic = response.photos.firstOrNull()?.urlPhoto?.let { builder.baseUrl + it }
                    prefs(context).edit().putString(KEY_FIRST_PIC, firstPic).apply()
                    notifyDataChanged()
                }
            }

            override fun onResponseUpdate(response: Photos?) {
                onResponse(response)
            }
        }, Response.ErrorListener { }))
    }

    /**
     * @return the stored URL of the latest photo. The first call in a run fetches the feed, and
     * the listeners hear when a newer one is stored.
     */
    fun getUrlFirstPic(context: Context?): String? {
        if (context == null) {
            return null
        }
        if (!updated) {
            updatePhotos(context)
        }
        return prefs(context).getString(KEY_FIRST_PIC, null)
    }
}
