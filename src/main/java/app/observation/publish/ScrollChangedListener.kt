package app.observation.publish

import android.view.ViewTreeObserver

/**
 * Scroll listener that ObservationsFragment adds to its refresh layout in onStart and removes in
 * onStop. It holds no view, so it changes nothing: the refresh layout itself only starts a pull
 * when the list is at its top.
 */
object ScrollChangedListener : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {}
}
