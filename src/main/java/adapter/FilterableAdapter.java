/*
 * Adapter that keeps a full list and shows in items only the entries that subclasses accept for
 * the current keyword. Both setters rebuild items in place from allItems, then send a full change
 * notification and call onItemsUpdated.
 */
package adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableAdapter extends BaseListAdapter {

    protected List allItems;
    protected String keyword = "";

    public FilterableAdapter(LayoutInflater inflater) {
        super(inflater);
        this.items = new ArrayList();
    }

    public abstract boolean matchesKeyword(Object item, String keyword);

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        // A null keyword becomes an empty string, so matchesKeyword never receives null. While
        // allItems is null, the keyword is only stored and is applied on the next setAllItems.
        this.keyword = keyword == null ? "" : keyword;
        if (this.allItems != null) {
            this.items.clear();
            for (Object item : this.allItems) {
                if (matchesKeyword(item, this.keyword)) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
            onItemsUpdated();
        }
    }

    public void setAllItems(List allItems) {
        this.allItems = allItems;
        // A null full list leaves items empty but still notifies.
        items.clear();
        if (allItems != null) {
            for (Object item : allItems) {
                if (matchesKeyword(item, keyword)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
        onItemsUpdated();
    }
}
