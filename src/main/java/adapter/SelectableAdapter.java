/*
 * Filterable adapter that adds an ordered selection, toggled by item clicks. Each toggle sends a
 * "state" change for that row and reports the new selected count to the CountListener. The click
 * is then forwarded to the base click listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableAdapter extends FilterableAdapter {

    /**
     * A LinkedHashSet keeps items in the order they were selected and holds each item only once.
     */
    protected final Set selected = new LinkedHashSet();
    protected CountListener countListener;


    public SelectableAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isSelected(Object item) {
        return selected.contains(item);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void notifyStateChanged() {
        super.notifyStateChanged();
        if (countListener != null) {
            countListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public void notifyItemStateChanged(int position) {
        super.notifyItemStateChanged(position);
        if (countListener != null) {
            countListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(Object object, View view, int position) {
        // remove returns false when the item was not selected, so the same call both clears a
        // selected item and adds an unselected one.
        if (!selected.remove(object)) {
            selected.add(object);
        }
        notifyItemStateChanged(position);
        super.onItemClick(object, view, position);
    }

    /**
     * Returns the live set, so changes made through it skip the count callback.
     */
    public Set getSelected() {
        return selected;
    }
}
