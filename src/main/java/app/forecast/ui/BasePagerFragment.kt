package app.forecast.ui

import app.ui.fragments.BaseFragment

/**
 * A page of a forecast ViewPager (FragmentStatePagerAdapter sets the user-visible hint). Each time
 * the page becomes visible it updates its title and tracks its screen, and the first time it also
 * runs onLazyLoad; when it is hidden again it gets onPageHidden.
 */
abstract class BasePagerFragment : BaseFragment() {

    private var lazyLoaded = false

    open fun updateTitle() {}

    open fun trackScreen() {}

    fun trackPage(pageName: String) = navigateToPage(pageName)

    open fun onLazyLoad() {}

    open fun onPageHidden() {}

    open fun clearCachedViews() {}

    override fun logVisibility() {
        super.logVisibility()
        updateTitle()
        trackScreen()
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val wasVisible = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)
        if (wasVisible && !isVisibleToUser && isAdded) {
            onPageHidden()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
