package app.dashboard

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * The rain-tracking WebView covers its whole row, so a tap on it (a short touch that does not
 * move) toggles the row like a click elsewhere on it. The touch is never consumed: the WebView
 * still scrolls.
 */
class WebViewTouchListener(
    private val adapter: DashboardFragment.SettingsAdapter,
    private val holder: DashboardFragment.WebViewHolder,
    private val position: Int
) : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                if (event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout() &&
                        Math.abs(event.x - downX) < slop && Math.abs(event.y - downY) < slop) {
                    holder.onClick(holder.itemView)
                }
            }
        }
        return false
    }
}
