package app.photo.fragments

import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import com.ixsadex.android.toulouse.R

/**
 * Swaps the loader for the grid; nothing to do once the fragment's view is gone.
 */
internal class HideLoaderRunnable(private val fragment: PhotosFragment) : Runnable {
    override fun run() {
        val view = fragment.view ?: return
        view.findViewById<ProgressBar>(R.id.photos_loader).visibility = View.GONE
        view.findViewById<GridView>(R.id.grid_view).visibility = View.VISIBLE
    }
}
