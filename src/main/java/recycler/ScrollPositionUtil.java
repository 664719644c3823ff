package recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a RecyclerView's scroll position across a layout manager swap (for example list to
 * grid): x is the first visible adapter position, y the offset of that item's top.
 */
public class ScrollPositionUtil {

    private ScrollPositionUtil() {
    }

    public static Point savePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            View first = layoutManager.findViewByPosition(position);
            int offset = first == null ? 0 : first.getTop() - recyclerView.getPaddingTop();
            return new Point(position, offset);
        }
        return new Point(RecyclerView.NO_POSITION, 0);
    }

    public static void restorePosition(RecyclerView recyclerView, Point point) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (point != null && point.x != RecyclerView.NO_POSITION && layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(point.x, point.y);
        }
    }
}
