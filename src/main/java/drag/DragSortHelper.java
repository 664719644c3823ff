package drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for drag-sorting and swipe-removal. Moves go to the adapter when it is
 * a DragMoveListener; the dragged holder hears start and end when it is a DragItem; swipes are
 * drawn and finished by holders that are DragSwipeListeners.
 */
public class DragSortHelper extends ItemTouchHelper.Callback {

    /**
     * Decides per adapter position whether a row may be dragged and whether it may be a drop
     * target.
     */
    public interface DragEnabledCallback {
        boolean isDragEnabled(int position);
    }

    private final DragEnabledCallback callback;
    private boolean longPressDragEnabled = true;
    private int swipeFlags;

    public DragSortHelper(DragEnabledCallback callback) {
        this.callback = callback;
    }

    /**
     * With false, a drag starts only when the caller calls ItemTouchHelper.startDrag (for
     * example from a drag handle).
     */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /**
     * Directions in which rows may be swiped away (ItemTouchHelper.START, END, LEFT, RIGHT); 0,
     * the default, turns swiping off.
     */
    public void setDragFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeFlags != 0;
    }

    private boolean isDragEnabled(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && (callback == null || callback.isDragEnabled(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (isDragEnabled(viewHolder)) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        int swipe = viewHolder instanceof DragSwipeListener ? swipeFlags : 0;
        return makeMovementFlags(dragFlags, swipe);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return isDragEnabled(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof DragMoveListener)) {
            return false;
        }
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        ((DragMoveListener) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (viewHolder instanceof DragSwipeListener) {
            ((DragSwipeListener) viewHolder).onSwiped(direction);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragItem) {
            ((DragItem) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragItem) {
            ((DragItem) viewHolder).onDragEnd();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof DragSwipeListener) {
            ((DragSwipeListener) viewHolder).onSwiping(dX, dY);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
