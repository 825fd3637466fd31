/*
 * Base for pull-to-refresh fragments. setupRefreshLayout finds the layout in rootView, shows its
 * spinner and routes a pull to requestRefresh, which sets a flag and calls the subclass's
 * loadData. Pausing, stopping or stopRefreshing clears the spinner. showError shows a fixed
 * loading-error toast, and only once a refresh was requested and while attached.
 */
package app.refresh

import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.fragments.BaseFragment
import com.ixsadex.android.toulouse.R

abstract class RefreshFragment : BaseFragment() {

    var refreshLayout: SwipeRefreshLayout? = null
    private var isRefreshRequested = false

    override fun setupRefreshLayout() {
        refreshLayout = rootView?.findViewById(R.id.ptr_layout)

        refreshLayout?.setOnRefreshListener { requestRefresh() }
        refreshLayout?.isRefreshing = true
    }

    open fun stopRefreshing() {
        refreshLayout?.isRefreshing = false
    }

    fun showError(message: String) {
        if (isRefreshRequested && !isDetached) {
            Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show()
        }
    }

    fun requestRefresh() {
        isRefreshRequested = true
        loadData()
    }

    abstract fun loadData()

    override fun onPause() {
        refreshLayout?.isRefreshing = false
        super.onPause()
    }

    override fun onStop() {
        stopRefreshing()
        super.onStop()
    }


    override fun clearViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
