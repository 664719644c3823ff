package listener;

import android.view.View;

/**
 * Item click callback of the list adapters: the item, the view that was tapped and the item's
 * position.
 */
public interface OnThemeClickListener<T> {
    void onThemeClick(T item, View view, int position);
}
