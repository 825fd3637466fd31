package com.ixsadex.android.datas;

import android.content.Context;

import com.ixsadex.android.toulouse.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds every webservice URL from one base URL: the string resource ws_base_url.
 */
public class WebserviceUrlBuilder {

    private static String resourceBaseUrl;

    private final String base;

    private WebserviceUrlBuilder(String base) {
        this.base = base;
    }

    /**
     * The builder. The context reads the base URL resource; a null one reuses the last read value.
     */
    public static WebserviceUrlBuilder getInstance(Context context) {
        if (context != null) {
            resourceBaseUrl = context.getString(R.string.ws_base_url);
        }
        return new WebserviceUrlBuilder(resourceBaseUrl != null ? resourceBaseUrl : "");
    }

    /** The base URL; photo paths (Photo.urlThumb, urlPhoto) are relative to it. */
    public String getBaseUrl() {
        return base;
    }

    /** Forecast feed (PrevisionsParser) of a city code. */
    public String getPrevisionsUrl(String code) {
        return base + "previsions?ville=" + encode(code);
    }

    /** Auto forecast feed with hours (PrevisionsAutoParser) of a city code. */
    public String getPrevisionsFullUrl(String code) {
        return base + "previsions_auto?ville=" + encode(code);
    }

    /** Station feed (GraphesStationParser); the city code is appended by the caller. */
    public String getGraphesStationUrl() {
        return base + "graphes_station?ville=";
    }

    /** Photos feed (PhotosParser) of a city code. */
    public String getPhotosUrl(String code) {
        return base + "photos?ville=" + encode(code);
    }

    /** Photos feed (PhotosParser) of every city. */
    public String getGenericPhotosUrl() {
        return base + "photos";
    }

    /** Observations feed (ObservationsParser); the city code is appended by the caller. */
    public String getObservationsUrl() {
        return base + "observations?ville=";
    }

    /** Where an observation form is posted. */
    public String getPostObsUrl() {
        return base + "observations/post";
    }

    /** Where a photo is uploaded (multipart, file "userfile"). */
    public String getPostPhotoUrl() {
        return base + "photos/upload";
    }

    /** Sign-in (UserParser). */
    public String getLoginUrl(String email, String password) {
        return base + "login?email=" + encode(email) + "&password=" + encode(password);
    }

    /** Cities whose name matches a text (CitiesParser). */
    public String getSearchUrl(String query) {
        return base + "villes?q=" + encode(query);
    }

    /** Cities around a place, nearest first (CitiesParser). */
    public String getSearchUrl(double latitude, double longitude) {
        return base + "villes?lat=" + latitude + "&lon=" + longitude;
    }

    /** Bulletin of a city and its maps, JSON. */
    public String getBulletinUrl(String code) {
        return base + "bulletin?ville=" + encode(code);
    }

    /** Expert graphs of a city, JSON. */
    public String getExpertAdviceUrl(String city) {
        return base + "api/expert/advice?city=" + encode(city);
    }

    /** Rain forecast map image of a city code. */
    public String getRainForecastUrl(String code) {
        return base + "img/pluie.png?ville=" + encode(code);
    }

    /** Rain radar page of a city code; it already holds '?', parameters are added with '&'. */
    public String getRainsUrl(String code) {
        return base + "suivi-pluies.html?ville=" + encode(code);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
