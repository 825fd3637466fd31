package fr.endofline.citiesweather.ui.activity

import android.os.Bundle
import app.photo.fragments.PhotosFragment2
import com.ixsadex.android.toulouse.R
import ui.login.BaseActivity

/**
 * The photos slideshow, opened at the photo of the extra "position" (PhotosFragment2 reads it).
 */
class PhotosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.shell_nav_photos)
        showSingleFragment(savedInstanceState) { PhotosFragment2() }
    }
}
