/*
 * On the login button, reads the email and password, swaps the form for the spinner and queues a
 * webservice login request. UserParser turns the XML answer into a User, which
 * LoginResponseListener receives; LoginErrorListener receives failures.
 */
package fr.endofline.citiesweather.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.User
import com.ixsadex.android.datas.parser.UserParser
import com.ixsadex.android.datas.volley.XMLGenericRequest
import com.ixsadex.android.toulouse.R
import ui.login.BaseActivity
import ui.login.LoginErrorListener
import ui.login.LoginResponseListener

/**
 * The premium account's login form. A valid user is stored and the screen closes with result
 * 102 (LoginResponseListener).
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle(R.string.shell_login_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.login_button).setOnClickListener {
            // The fields are read at click time, so each attempt sends the current input.
            val email = findViewById<EditText>(R.id.login_email).text.toString()
            val password = findViewById<EditText>(R.id.login_password).text.toString()
            showProgress(true)
            // Both credentials go into the login URL itself. The response listener also receives
            // them along with this activity.
            addRequest(XMLGenericRequest<User>(WebserviceUrlBuilder.getInstance(this).getLoginUrl(email, password),
                    UserParser(), LoginResponseListener(this, email, password), LoginErrorListener(this)))
        }
    }

    /**
     * The spinner in place of the form while the webservice answers.
     */
    fun showProgress(show: Boolean) {
        // The spinner and the form are toggled together, so exactly one of them is visible.
        findViewById<View>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.login_form).visibility = if (show) View.GONE else View.VISIBLE
    }
}
