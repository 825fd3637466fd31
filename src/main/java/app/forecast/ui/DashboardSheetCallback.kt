package app.forecast.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.DashboardAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixsadex.android.toulouse.R

/**
 * Bottom sheet of the dashboard: expanded shows every item, collapsed only the head items.
 */
class DashboardSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        val adapter = bottomSheet.findViewById<RecyclerView>(R.id.recyclerView_dashboard)?.adapter as? DashboardAdapter
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> adapter?.let {
                it.collapsed = false
                it.notifyDataSetChanged()
            }
            BottomSheetBehavior.STATE_COLLAPSED -> adapter?.collapse()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
