/*
 * Checks that an AutoRefreshDataObserver turns range inserts and removals into onChanged calls
 * while a single item change does not. The adapter stays empty because only the notifications it
 * sends matter here.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoRefreshDataObserverTest {

    @Test
    public void insertsAndRemovalsReachOnChanged() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        // A one-element array lets the anonymous observer count calls, since a captured local
        // variable must be effectively final.
        int[] changes = new int[1];
        adapter.registerAdapterDataObserver(new AutoRefreshDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.notifyItemRangeInserted(0, 2);
        adapter.notifyItemRangeRemoved(0, 1);
        adapter.notifyItemChanged(0);
        // The count of 2 expects the insert and the removal to reach onChanged once each and the
        // item change not at all.
        assertEquals(2, changes[0]);
    }
}
