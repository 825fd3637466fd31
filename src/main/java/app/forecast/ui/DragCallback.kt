package app.forecast.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.DashboardAdapter

/**
 * Drag-and-drop of the dashboard items: the first pair of directions (drag, swipe) applies to a
 * list, the second pair to a grid. A move reorders the adapter; onDragStart and onIdleStart tell
 * when a drag begins and ends.
 */
open class DragCallback(
    private val dragDirs: Int,
    private val swipeDirs: Int,
    private val gridDragDirs: Int,
    private val gridSwipeDirs: Int
) : ItemTouchHelper.Callback() {

    open fun onDragStart() {}

    open fun onIdleStart() {}

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (recyclerView.layoutManager is GridLayoutManager) makeMovementFlags(gridDragDirs, gridSwipeDirs)
        else makeMovementFlags(dragDirs, swipeDirs)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false
        }
        (recyclerView.adapter as? DashboardAdapter)?.moveItem(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> onDragStart()
            ItemTouchHelper.ACTION_STATE_IDLE -> onIdleStart()
        }
    }
}
