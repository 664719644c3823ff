/*
 * Adapter base that keeps a list of items and binds each one through a BaseViewHolder, which
 * stores the item, lets the subclass fill in data with onBindData and then refreshes visual state
 * with updateViews. Selection-style changes are sent as the "state" payload, so bound holders only
 * re-run updateViews and do not rebind their data. A click on a row goes from the holder to the
 * adapter's onItemClick and then on to the OnThemeClickListener. Offset tracking for fast
 * scrolling comes from FastScroller.
 */
package adapter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;

import java.util.List;

import listener.OnThemeClickListener;

public abstract class BaseListAdapter extends FastScroller {

    protected final LayoutInflater inflater;
    protected List items;
    protected Object extra;
    protected OnThemeClickListener itemClickListener;

    public BaseListAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
        emptyPoint = new Point(-1, -1);
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(this.items);
    }

    @Override
    protected int getSpanSize(int viewType) {
        // Every view type reports 0, and FastScroller's offset pass uses this value as each item's
        // height.
        return 0;
    }

    public Object getExtra() {
        return extra;
    }

    public List getItems() {
        return items;
    }

    /**
     * Does nothing when the list is empty. A null payload asks for a full rebind; any other
     * payload lets bound holders take the partial path.
     */
    public void notifyAllChanged(Object payload) {
        int size = getItemCount();
        if (size > 0) {
            if (payload == null) {
                notifyItemRangeChanged(0, size);
            } else {
                notifyItemRangeChanged(0, size, payload);
            }
        }
    }

    public void notifyStateChanged() {
        notifyAllChanged("state");
    }

    public void notifyItemStateChanged(int position) {
        notifyItemChanged(position, "state");
    }

    /**
     * bindItemData stores the item on the holder before onBindData and updateViews run, so click
     * handling and later "state" refreshes see the current item.
     */
    public void bindItem(BaseViewHolder holder, int position) {
        holder.bindItemData(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    protected void onItemClick(Object object, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onThemeClick(object, view, position);
        }
    }

    protected void onItemsUpdated() {
    }

    public void setExtra(Object extra) {
        this.extra = extra;
        notifyStateChanged();
    }

    /**
     * The list reference is kept as given. After the full change notification, onItemsUpdated lets
     * subclasses react.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        onItemsUpdated();
    }

    public void setItemClickListener(OnThemeClickListener themeItemClickListener) {
        this.itemClickListener = themeItemClickListener;
    }

    /**
     * A "state" payload refreshes views only. Otherwise RecyclerView.Adapter's default
     * three-argument binding falls back to the two-argument onBindViewHolder, which leads to
     * bindItem.
     */
    public void bindItemPayloads(BaseViewHolder holder, int position, List payloads) {
        if (payloads.contains("state")) {
            holder.updateViews();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemPayloads((BaseViewHolder) holder, position, payloads);
    }

    private final Point emptyPoint;

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Object item;
        private final BaseListAdapter adapter;

        public BaseViewHolder(BaseListAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        public abstract void updateViews();

        public abstract void onBindData(Object obj);

        public final void bindItemData(Object obj) {
            this.item = obj;
            onBindData(obj);
            updateViews();
        }

        public BaseListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
            // and that value is passed on unchanged.
            adapter.onItemClick(item, view, getAdapterPosition());
        }
    }
}
