package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the cells of a grid: half the horizontal and vertical space on each side of
 * every cell, so neighbouring cells are one full space apart. Callers pad the RecyclerView by the
 * other half to even out the outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public GridSpacingDecoration(int space) {
        this(space, space);
    }

    public GridSpacingDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int horizontal = horizontalSpace / 2;
        int vertical = verticalSpace / 2;
        outRect.set(horizontal, vertical, horizontal, vertical);
    }
}
