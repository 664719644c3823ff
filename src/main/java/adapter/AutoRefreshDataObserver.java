/*
 * Routes item insertions and removals to onChanged, so a subclass reacts to every data change in
 * one method.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AutoRefreshDataObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
