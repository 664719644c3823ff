/*
 * Gives each thumbnail a left and right offset and no vertical offset, with the wider edge margin
 * on the first and last items and the sides mirrored in right-to-left layouts.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

/**
 * Spacing of the horizontal theme thumbnail list: a gap between thumbnails and a wider margin at
 * both ends.
 */
public class ThemeItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edge;

    public ThemeItemDecoration(Context context) {
        space = DensityUtil.dp2px(context, 8f);
        edge = DensityUtil.dp2px(context, 16f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // The first item gets the edge margin at its start and every other item half the gap, so
        // two neighbours add up to one full gap; with a single item, position 0 is also count - 1,
        // so it gets the edge on both sides.
        int start = position == 0 ? edge : space / 2;
        int end = position == count - 1 ? edge : space / 2;
        // In right-to-left layouts the start side is the right, so start and end swap places in
        // the rect.
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(end, 0, start, 0);
        } else {
            outRect.set(start, 0, end, 0);
        }
    }
}
