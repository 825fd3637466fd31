package app.photo.fragments

import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import com.ixsadex.android.toulouse.R

/**
 * Swaps the loader for the grid. requireView() throws if the fragment's view is gone when this
 * runs.
 */
internal class HideLoaderRunnable(private val fragment: PhotosFragment) : Runnable {
    override fun run() {
        fragment.requireView().findViewById<ProgressBar>(R.id.photos_loader).visibility = View.GONE
        fragment.requireView().findViewById<GridView>(R.id.grid_view).visibility = View.VISIBLE
    }
}
