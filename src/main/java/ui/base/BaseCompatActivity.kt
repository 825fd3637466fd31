package ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixsadex.android.toulouse.R

/**
 * The AppCompat base of the app's activities.
 */
open class BaseCompatActivity : AppCompatActivity() {

    /**
     * The up arrow of the screens opened from MainActivity closes them.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Shows one screen alone, under the tag "cur_frag", with the up arrow. A restored activity
     * keeps the screen it had.
     */
    protected fun showSingleFragment(savedInstanceState: Bundle?, fragment: () -> Fragment) {
        setContentView(R.layout.activity_single)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.master_layout, fragment(), "cur_frag").commit()
        }
    }
}
