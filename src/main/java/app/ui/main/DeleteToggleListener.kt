/*
 * Toggles MainActivity's delete mode on a tap, swaps the icon between picto_delete_open and
 * picto_delete, and redraws the whole list so every row reflects the new mode.
 */
package app.ui.main

import android.view.View
import android.widget.ImageView
import com.ixsadex.android.toulouse.R
import fr.endofline.citiesweather.MainActivity

class DeleteToggleListener(
    private val deleteIcon: ImageView,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.deleteMode = !activity.deleteMode
        deleteIcon.setImageResource(
            if (activity.deleteMode) R.drawable.picto_delete_open else R.drawable.picto_delete
        )
        activity.recyclerAdapter?.notifyDataSetChanged()
    }
}
