/*
 * Checks DragSortHelper, an ItemTouchHelper callback, on a RecyclerView laid out with four rows by
 * Robolectric. A predicate locks row 0. The test reads the movement flags for a linear list and a
 * two-column grid, and checks drop permission. It also checks that onMove reaches the adapter as a
 * swap.
 */
package drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortHelperTest {

    /**
     * The adapter receives moves through DragMoveListener. onItemMove swaps two entries, which is
     * the same as a move only when the two rows are adjacent, as they are here.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragMoveListener {
        final List<String> items = new ArrayList<>(Arrays.asList("head", "a", "b", "c"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // Rows are 50px tall, so all four (200px) fit in the 800px layout and each has a view
            // holder.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            Collections.swap(items, fromPosition, toPosition);
        }
    }

    /**
     * Without an exact measure and layout the RecyclerView creates no children, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * A locked row neither moves nor takes a drop; others move up and down (sideways too in a
     * grid), the move reaches the adapter, and rows that can't be swiped get no swipe direction.
     */
    @Test
    public void lockedRowsStayAndMovesReachTheAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        Rows rows = new Rows();
        view.setAdapter(rows);
        layout(view);
        // The predicate returns false only for position 0, so the "head" row is the locked one.
        DragSortHelper helper = new DragSortHelper(position -> position != 0);
        // START is passed here, yet the flags expected for row a hold only UP|DOWN for dragging
        // and 0 for swiping.
        helper.setDragFlags(ItemTouchHelper.START);
        RecyclerView.ViewHolder head = view.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder a = view.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder b = view.findViewHolderForAdapterPosition(2);

        // A locked row gets no movement flags at all, so it can be neither dragged nor swiped.
        assertEquals(0, helper.getMovementFlags(view, head));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                helper.getMovementFlags(view, a));
        assertFalse(helper.canDropOver(view, a, head));
        assertTrue(helper.canDropOver(view, a, b));
        // onMove returns true and the adapter's list becomes head, b, a, c. Row a took b's place.
        assertTrue(helper.onMove(view, a, b));
        assertEquals(Arrays.asList("head", "b", "a", "c"), rows.items);

        // After swapping in a two-span grid, the view is laid out again so that position 3 has a
        // holder. The grid adds LEFT and RIGHT to UP and DOWN.
        view.setLayoutManager(new GridLayoutManager(context, 2));
        layout(view);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0),
                helper.getMovementFlags(view, view.findViewHolderForAdapterPosition(3)));
    }
}
