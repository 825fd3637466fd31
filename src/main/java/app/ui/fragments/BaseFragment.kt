/*
 * Provides the common base for the app's fragments. It hands Volley requests to the application's
 * queue, tagged with the fragment, exposes the application's image loader, and passes screen names
 * to the host activity. Visibility is reported through logVisibility from both onResume and
 * setUserVisibleHint, and lastVisibleTime keeps the two paths from both firing. Subclasses hook in
 * by overriding clearViews, which runs after the view is destroyed, and logVisibility.
 */
package app.ui.fragments

import app.ui.common.lib.android.fragment.LayoutFragment
import ui.login.BaseActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.ixsadex.android.VolleyApplication
import com.ixsadex.android.VolleyComponent
import com.ixsadex.android.toulouse.R

abstract class BaseFragment : LayoutFragment(), VolleyComponent {
    private val tag = "TAG-${javaClass.simpleName}"
    private var lastVisibleTime: Long = INITIAL_VALUE.toLong()

    /**
     * Requires the host activity to be a BaseActivity, since the cast throws otherwise.
     */
    fun navigateToPage(screenName: String) {
        (activity as BaseActivity).trackScreen(screenName)
    }

    fun trackScreen(pageName: String) = navigateToPage(pageName)

    override fun addRequest(request: Request<*>) {
        // Tagging with the fragment lets Volley cancel all of this fragment's requests by tag;
        // when there is no queue, the request is dropped.
        request.tag = this
        requestQueue?.add(request)
    }

    open fun cityName(): String = getString(R.string.city_name)

    open fun getCityName(): String? = cityName()

    open fun clearViews() = Unit

    /**
     * Null when the fragment is detached or the application is not a VolleyApplication, and then
     * imageLoader and requestQueue are null too.
     */
    fun getVolleyApplication(): VolleyApplication? = activity?.application as? VolleyApplication

    override val imageLoader: ImageLoader?
        get() = getVolleyApplication()?.imageLoader

    override val requestQueue: RequestQueue?
        get() = getVolleyApplication()?.requestQueue

    override fun refresh() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onResume() {
        super.onResume()
        // Because lastVisibleTime starts at 0, the first check passes; a second callback at 1050
        // ms after one at 1000 ms is skipped.
        if (userVisibleHint && isAdded && !wasVisibleRecently()) {
            lastVisibleTime = System.currentTimeMillis()
            logVisibility()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && isAdded && !wasVisibleRecently()) {
            lastVisibleTime = System.currentTimeMillis()
            logVisibility()
        }
    }

    // Skips repeated visibility callbacks arriving within 100 ms
    fun wasVisibleRecently() = System.currentTimeMillis() - lastVisibleTime < 100

    open fun logVisibility() {
        "fragment : ${javaClass.simpleName} becomes visible (added: $isAdded, ctx: $context, activity: $activity)"
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
