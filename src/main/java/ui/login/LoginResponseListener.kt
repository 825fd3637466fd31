/*
 * Handles the User parsed by an XMLGenericRequest for login. A valid user's email, password and
 * date are saved through SettingsHelper, and the activity finishes with result code 102. A null or
 * invalid user leaves the activity open with the account_ko toast. onResponseUpdate takes the same
 * path.
 */
package ui.login

import android.widget.Toast
import com.ixsadex.android.datas.bean.User
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.helpers.config.SettingsHelper
import fr.endofline.citiesweather.ui.activity.LoginActivity

/**
 * Handles success from a volley request.
 */
class LoginResponseListener constructor(activity: LoginActivity, private val email: String, private val password: String) : XMLGenericRequest.CustomListener<User>
{
    private var activity: LoginActivity? = activity

    override fun onResponse(user: User?)
    {
        activity?.showProgress(false)

        // The comparison with true makes a null user count as invalid.
        if (user?.isValid == true)
        {
            SettingsHelper.updateUserData(activity!!, email, password, user.dateAsLong)

            activity!!.setResult(102)
            activity!!.finish()
        } else
        {
            Toast.makeText(activity, activity!!.getString(R.string.account_ko), Toast.LENGTH_LONG).show()
        }

    }

    override fun onResponseUpdate(user: User)
    {
        this.onResponse(user)
    }
}
