package app.ui.common.lib.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is the layout named by [getLayoutId], kept in [rootView].
 */
abstract class LayoutFragment : Fragment() {
    var rootView: View? = null

    open fun getLayoutResId(): Int = 0

    open fun getLayoutId(): Int = getLayoutResId()

    open fun setupRefreshLayout() {}

    open fun refresh() {}

    open fun loading() {}

    open fun onResultsReady() {}

    open fun onCleanup() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        setupRefreshLayout()
        return rootView
    }
}
