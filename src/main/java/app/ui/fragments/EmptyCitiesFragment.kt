/*
 * Shows the screen used when no city is chosen, offering a typed city search or geolocation.
 * Pressing Enter in the city field starts SearchResultsActivity with an ACTION_SEARCH intent
 * carrying the typed text, and the button asks MainActivity for the location permission.
 */
package app.ui.fragments

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MainActivity
import fr.endofline.citiesweather.ui.activity.SearchResultsActivity

class EmptyCitiesFragment : BaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() = Unit

    override fun getLayoutId() = R.layout.fragment_empty_cities

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.et_city).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only key-down events act, so the key-up that follows Enter does not launch a
                // second search.
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            activity?.let {
                                // The text is read when the key is pressed, so an empty field
                                // still launches a search with an empty query.
                                val editText = requireView().findViewById<EditText>(R.id.et_city)
                                val searchQuery = editText.text.toString()

                                with (Intent(it, SearchResultsActivity::class.java)) {
                                    action = Intent.ACTION_SEARCH
                                    putExtra(SearchManager.QUERY, searchQuery)
                                    it.startActivity(this)
                                }
                            }
                            // Returning true consumes Enter, so the EditText's own handling of
                            // that key is skipped; other keys return false and keep their normal
                            // behaviour.
                            return true
                        }
                        else -> return false
                    }
                }

                return false
            }
        })

        requireView().findViewById<Button>(R.id.btn_geoloc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The safe cast makes this do nothing when the host activity is not MainActivity.
                activity?.let { (it as? MainActivity)?.requestLocationPermission() }
            }
        })
    }
}
