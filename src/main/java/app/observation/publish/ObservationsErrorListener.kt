package app.observation.publish

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Error listener of the observations request. It holds no fragment, so it only logs the failure;
 * the list keeps what it showed.
 */
object ObservationsErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.w("Observations", "Error : " + error?.message)
    }
}
