/*
 * Sets each item's offsets from its adapter position. The first item gets the edge margin before
 * it, every later item gets the gap before it, and the last item also gets the edge margin after
 * it. The axis follows the layout manager's orientation.
 */
package recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a linear list, plus an optional margin before the first and after
 * the last item. For horizontal lists reverse swaps start and end (right-to-left layouts).
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int edgeMargin;
    private int space;
    private boolean reverse;

    public ItemSpaceDecoration() {
    }

    public ItemSpaceDecoration(int edgeMargin, int space, boolean reverse) {
        this.edgeMargin = edgeMargin;
        this.space = space;
        this.reverse = reverse;
    }

    public ItemSpaceDecoration setSpace(int space) {
        this.space = space;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound has no adapter position, so no offsets
        // are set for it.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        // Example with edgeMargin 8, space 4 and three items: positions 0, 1 and 2 get
        // before/after of 8/0, 4/0 and 4/8. A single item gets 8 on both sides.
        int before = position == 0 ? edgeMargin : space;
        int after = position == count - 1 ? edgeMargin : 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            if (reverse) {
                outRect.set(after, 0, before, 0);
            } else {
                outRect.set(before, 0, after, 0);
            }
        } else {
            // Vertical lists, and any manager that is not a LinearLayoutManager, use top and
            // bottom, and reverse has no effect here.
            outRect.set(0, before, 0, after);
        }
    }
}
