package fr.endofline.common.ui.view.utils

import android.content.Context
import android.util.TypedValue

/**
 * Screen metrics in pixels, used to fit the forecast screens between the bars and the banner.
 */
object ScreenUtils {

    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    fun getStatusBarHeight(context: Context?): Int = getAndroidDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context?): Int = getAndroidDimen(context, "navigation_bar_height")

    fun getActionBarHeight(context: Context?): Int {
        val value = TypedValue()
        if (context != null && context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        }
        return 0
    }

    /** Height of a standard banner ad unit (50 dp). */
    fun getAdUnitHeight(context: Context?): Int {
        return context?.let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, it.resources.displayMetrics).toInt() } ?: 0
    }

    private fun getAndroidDimen(context: Context?, name: String): Int {
        val resources = context?.resources ?: return 0
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
