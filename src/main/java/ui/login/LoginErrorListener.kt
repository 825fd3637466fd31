/*
 * On any Volley error for the login request, it hides the LoginActivity's progress indicator and
 * shows the error_loading string as a long toast.
 */
package ui.login

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.ui.activity.LoginActivity

/**
 * Error handler for the login request.
 */
class LoginErrorListener constructor(activity: LoginActivity) : Response.ErrorListener {
    private var activity: LoginActivity? = activity

    override fun onErrorResponse(error: VolleyError) {
        activity?.showProgress(false)
        Toast.makeText(activity, activity?.getString(R.string.error_loading), Toast.LENGTH_LONG).show()
    }
}
