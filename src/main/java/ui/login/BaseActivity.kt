/*
 * Abstract base activity that wires location lookup, runtime permission answers, screen tracking
 * with interstitial ad pacing, Volley request access and the photo picker. A GoogleApiClient is
 * built in onCreate, connected in onStart and disconnected in onStop, and onConnected caches the
 * last known location. Permission answers come back through onRequestPermissionsResult, which
 * routes them by request code to a search, a saved setting or the photo picker. trackScreen counts
 * screens in the static adCounter and posts an InterstitialAdTask when the pacing rules allow. The
 * static listener built in onCreate resets that pacing state.
 */
package ui.login

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.photo.fragments.PhotoPickerClickListener
import app.photo.fragments.PostPhotoFragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixsadex.android.VolleyApplication
import com.ixsadex.android.VolleyComponent
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MeteoApplication
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.SearchResultsActivity
import tv.recatch.adsmanager.common.GenericAdInterstitial
import ui.base.BaseCompatActivity
import java.util.concurrent.TimeUnit

abstract class BaseActivity : BaseCompatActivity(), VolleyComponent, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, u.a.a.d.a
{
    private val TAG = "TAG-" + javaClass.simpleName
    // Set only by onConnected and only to a non-null location, so it keeps its previous value when
    // none is known; searchCurrentLocation does not read it.
    var lastLocation: Location? = null
    var googleApiClient: GoogleApiClient? = null
    private val TAG_FRAGMENT = "cur_frag"
    // False after onResume and true from onDestroy; InterstitialAdTask checks it so that no ad
    // loads for a destroyed activity.
    var destroyed = false
    // Request codes matched in onRequestPermissionsResult. A grant on locationRequestCode runs a
    // search, locationAltRequestCode only saves the setting, and storageRequestCode opens the
    // photo picker.
    val locationRequestCode = 101
    val locationAltRequestCode = 102
    val storageRequestCode = 103

    /**
     * Access to the VolleyApplication from the activity
     */
    val volleyApplication: VolleyApplication?
        get() = application as? VolleyApplication

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        googleApiClient = GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()

        // The listener is static, so it is created by the first activity to run onCreate and
        // reused by later ones. It holds the application, not that activity.
        val appContext = applicationContext
        if (adListener == null)
        {
            adListener = object : GenericAdInterstitial.a()
            {
                override fun e(s: String?)
                {
                    // Clears adLoading so that trackScreen can schedule another load.
                    adLoading = false
                }

                override fun f(view: View?)
                {
                    // Stores the current time under last_load_ads, which trackScreen compares with
                    // two minutes ago, and restarts the screen count at 0.
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("last_load_ads", System.currentTimeMillis()).apply()
                    adLoading = false
                    adCounter = 0
                }

                override fun i()
                {
                }

                override fun k()
                {
                }
            }
        }
    }

    override fun onConnected(bundle: Bundle?)
    {
        // The fused provider may return null when no fix is known; lastLocation is then left
        // unchanged.
        val location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        if (location != null)
        {
            lastLocation = location
        }
    }

    override fun onConnectionSuspended(cause: Int)
    {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult)
    {

    }

    override fun onStart()
    {
        googleApiClient?.connect()
        super.onStart()
    }

    public override fun onResume()
    {
        super.onResume()

        destroyed = false
    }

    override fun onDestroy()
    {
        destroyed = true
        super.onDestroy()
    }

    override fun onStop()
    {
        googleApiClient?.disconnect()
        super.onStop()
    }

    /**
     * Open a search results window with the current location after asking for permission
     */
    fun searchCurrentLocationWithPermission()
    {
        // If the permission is granted, the search runs at once. If the system wants a rationale
        // shown, a snackbar offers the settings screen instead of asking again. Otherwise the
        // system dialog is requested, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION"))
            {
                val snackbar = Snackbar.make(findViewById(R.id.master_layout),
                        "Cette permission est nécessaire pour la recherche." + " Vérifiez les autorisations dans les réglages de votre appareil.",
                        Snackbar.LENGTH_LONG)
                snackbar.setAction("Réglages", SettingsActionListener(this))
                snackbar.show()
            } else
            {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.ACCESS_COARSE_LOCATION"), locationRequestCode)
            }
        } else
        {
            searchCurrentLocation()
        }
    }

    fun requestLocationPermission() = searchCurrentLocationWithPermission()

    // The answer to this request only saves the location setting (locationAltRequestCode).
    fun onLocationYes() = ActivityCompat.requestPermissions(this, arrayOf("android.permission.ACCESS_COARSE_LOCATION"), locationAltRequestCode)

    // Records location as disabled without showing any permission dialog.
    fun onLocationNo() = SettingsHelper.setLocationEnabled(this, false)

    /**
     * Open a search results window with the current location
     */
    fun searchCurrentLocation()
    {
        // Reads the location from the client again instead of using lastLocation; a null result
        // shows a toast and opens nothing.
        val location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)

        if (location != null)
        {
            val latitude = location.latitude
            val longitude = location.longitude

            val intent = Intent(this, SearchResultsActivity::class.java)
            // SearchResultsActivity receives the action "latitude" and both coordinates as double
            // extras.
            intent.action = "latitude"

            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)

            startActivity(intent)
        } else
        {

            Toast.makeText(this, "Votre position n'a pas pu être déterminée, merci de réessayer ultérieurement.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Starts post photo view selection
     */
    fun showPhotoPicker()
    {

        val currentFragment = getCurrentFragment()

        // Does nothing unless the fragment tagged cur_frag is a PostPhotoFragment; the dialog is
        // built on that fragment's activity.
        if (currentFragment is PostPhotoFragment)
        {
            val items = arrayOf<CharSequence>("Nouvelle photo", "Photo existante", "Annuler")

            val builder = AlertDialog.Builder(currentFragment.getActivity())
            builder.setTitle("Add Photo!")
            // The listener gets the same items array so it can match the clicked index to its
            // label.
            builder.setItems(items, PhotoPickerClickListener(currentFragment, items))

            builder.show()
        }
    }

    /**
     * Send the screen view to the analytics trackers
     *
     * @param pageName current page/view
     */
    fun trackScreen(pageName: String)
    {
        (application as MeteoApplication).getTracker(MeteoApplication.TrackerName.APP_TRACKER)?.apply {
            setScreenName(pageName)
            send(HitBuilders.ScreenViewBuilder().build())
        }

        (application as MeteoApplication).getTracker(MeteoApplication.TrackerName.GLOBAL_TRACKER)?.apply {
            setScreenName(pageName)
            send(HitBuilders.ScreenViewBuilder().build())
        }

        (application as MeteoApplication).let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)

            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, pageName)
            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }

        // With ads enabled, each call adds one to adCounter after the check. Starting from 0, the
        // first two calls only count. The third sees adCounter 2 and schedules a load if
        // last_load_ads is over two minutes old or unset (-1) and no load is in progress.
        if (SettingsHelper.adsEnabled(this))
        {
            val lastAdsLoad: Long = PreferenceManager.getDefaultSharedPreferences(this).getLong("last_load_ads", -1L)

            if (adCounter > 1 && lastAdsLoad < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2) && !adLoading)
            {
                // Set before posting, so later calls do not queue more loads until a listener
                // callback clears it.
                adLoading = true
                // Handler() binds to the calling thread's looper, so trackScreen must run on a
                // looper thread; the task runs 300 ms later and skips its work if the activity is
                // destroyed by then.
                Handler().postDelayed(InterstitialAdTask(this), 300)
            }

            adCounter++
        }
    }

    /**
     * Add a request in the default queue
     * @param request to add
     */
    override fun addRequest(request: Request<*>)
    {
        // Tagging each request with this activity lets all of its requests be cancelled by tag;
        // without a VolleyApplication the queue is null and the request is dropped.
        request.tag = this
        requestQueue?.add(request)
    }

    /**
     * Get the request queue of volley framework
     * @return an instance Request queue for the given context
     */
    override val requestQueue: RequestQueue?
        get() = volleyApplication?.requestQueue

    /**
     * An Image loader instance built with default request queue
     *
     * @see [com.ixsadex.android.VolleyApplication.getImageLoader]
     */
    override val imageLoader: ImageLoader?
        get() = volleyApplication?.imageLoader

    /**
     * @return The current fragment in the main view
     */
    fun getCurrentFragment(): Fragment?
    {
        // Returns null when no fragment was added with the cur_frag tag.
        return supportFragmentManager.findFragmentByTag(TAG_FRAGMENT)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        if (requestCode == locationRequestCode || requestCode == locationAltRequestCode)
        {
            // An empty result array, as when the dialog is cancelled, counts as a denial and
            // disables location.
            if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED)
            {
                SettingsHelper.setLocationEnabled(this, true)
                // Only the search request goes on to a search; the alt request stops after saving
                // the setting.
                if (requestCode == locationRequestCode)
                {
                    searchCurrentLocation()
                }
            } else
            {
                SettingsHelper.setLocationEnabled(this, false)
                Toast.makeText(this, "Sans autoriser l'accès à la géolocalisation, il est impossible de trouver les données météorologiques les plus pertinentes ou de vous positionner sur la carte.", Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == storageRequestCode)
        {
            if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Accès au stockage autorisé.", Toast.LENGTH_LONG).show()
                // The picker opens only if the current fragment is a PostPhotoFragment.
                showPhotoPicker()
            } else
            {
                Toast.makeText(this, "Sans autoriser l'accès au stockage, il est impossible de poster des photos.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Open app info settings
     */
    fun openAppSettings()
    {
        val intent = Intent()
        // Opens this app's details page in system settings, addressed by a package URI built from
        // its own package name.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    // Shared by all activities and by the static listener, so pacing counts screens across the
    // whole app rather than per activity.
    companion object
    {
        // For advertising
        var adCounter = 0
        var adLoading = false
        var adListener: GenericAdInterstitial.a? = null
    }
}
