/*
 * Lets the user reorder library tabs and choose which are shown. One list of TabHelper.TabItem is
 * shared by the adapter and its view holders: dragging a handle swaps entries in place, and
 * tapping a select box flips an item's selected flag. OK hands the list to TabHelper.saveTabs and
 * reloads the library tab in open MainActivity pages, while cancel only dismisses.
 * onSaveInstanceState puts the edited list in ArgumentCache, and onCreateView takes it back when
 * there is saved state, so a re-created dialog keeps unsaved edits.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialogFragment;
import app.base.Page;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.CollectionUtil;

import res.DrawableUtils;

import app.fragment.LibraryTabFragment;

import theme.ThemeManager;

import app.tab.TabHelper;

import util.ArgumentCache;
import util.DensityUtil;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import drag.DragItem;
import drag.DragMoveListener;
import drag.DragSortHelper;

public class TabManagerDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Created in onCreateView; saveTabOrder and onSaveInstanceState both read its list.
     */
    private TabAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    private void saveTabOrder() {
        List<TabHelper.TabItem> currentItems = adapter.items;
        // An unchanged list saves nothing and reloads no page.
        if (CollectionUtil.isEqual(currentItems, TabHelper.getTabs())) {
            return;
        }
        TabHelper.saveTabs(currentItems);
        // Reload the library tabs in every open MainActivity that currently shows them.
        ArrayList<Page> pages = new ArrayList<>(PlayerManager.getInstance().getPages());
        // Iterates a copy of the page list rather than the live one returned by getPages.
        for (Page page : pages) {
            if (!(page instanceof MainActivity)) continue;
            MainActivity mainActivity = (MainActivity) page;
            if (mainActivity.getCurrentFragment() instanceof LibraryTabFragment) {
                // A fresh LibraryTabFragment picks up the saved order.
                mainActivity.onItemSelected(LibraryTabFragment.newInstance(), false, true);
            }
        }
    }

    private CharSequence buildTitle() {
        // The title string must contain "%s"; the drag icon's ImageSpan is placed over those two
        // characters in its place.
        String title = ((BaseActivity) activity).getResources().getString(R.string.tab_manager_title);
        CharSequence text = new SpannableString(title);
        Drawable drawable = DrawableUtils.getDrawable(activity, R.drawable.vector_item_drag);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not reach other users of
            // the same resource. An alpha of 0xB3 keeps about 70 percent white.
            Drawable mutate = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(mutate, 0xB3FFFFFF);
            int dpToPx = DensityUtil.dp2px(activity, 24);
            mutate.setBounds(0, 0, dpToPx, dpToPx);
            ImageSpan imageSpan = new ImageSpan(mutate, ImageSpan.ALIGN_BOTTOM);
            int index = title.indexOf("%s");
            ((SpannableString) text).setSpan(imageSpan, index, index + 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // On phones, cap the height at two thirds of the screen when the content would be taller.
        if (ScreenUtils.isTablet(activity)) {
            return super.getDialogHeight(configuration);
        }
        // Example at density 2 and text scale 2: 816 + 40 + 20 = 876 px of natural height. On a
        // 1200 px screen the cap is 800, so 800 is returned. The extra 20 in titleArea is raw
        // pixels.
        int scrollArea = DensityUtil.dp2px(activity, 408);
        int titleArea = DensityUtil.sp2px(activity, 20) + 20;
        int naturalHeight = scrollArea + titleArea;
        int phoneCap = ScreenUtils.getScreenHeight(activity) * 2 / 3;
        return naturalHeight > phoneCap ? phoneCap : super.getDialogHeight(configuration);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            saveTabOrder();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_tab_manager, null);
        TextView title = contentView.findViewById(R.id.tab_manager_title);
        title.setText(buildTitle());

        RecyclerView recyclerView = contentView.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DragSortHelper dragSortHelper = new DragSortHelper(null);
        // With long-press dragging off, rows move only when TabViewHolder.onTouch calls startDrag
        // from the handle.
        dragSortHelper.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragSortHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The cache is read only when restoring; a fresh open, or a cache miss, starts from
        // TabHelper.getTabs().
        List<TabHelper.TabItem> cachedItems = savedInstanceState != null
                ? (List<TabHelper.TabItem>) ArgumentCache.get("DialogTabManagerItems", true)
                : null;
        List<TabHelper.TabItem> tabItems = cachedItems != null ? cachedItems : TabHelper.getTabs();
        adapter = new TabAdapter(inflater, tabItems);
        recyclerView.setAdapter(adapter);

        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited list, with its unsaved order and selection, for onCreateView to pick
        // up.
        ArgumentCache.put("DialogTabManagerItems", adapter.items);
    }

    private class TabAdapter extends RecyclerView.Adapter
            implements DragMoveListener {
        List<TabHelper.TabItem> items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List<TabHelper.TabItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int oldPosition, int newPosition) {
            // Both positions must lie within 0..size-1; otherwise the move is ignored.
            if (items != null
                    && oldPosition < getItemCount()
                    && newPosition < getItemCount()
                    && oldPosition > -1 && newPosition > -1) {
                Collections.swap(items, oldPosition, newPosition);
            }
        }

        public void bindItem(TabViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TabViewHolder) holder, position);
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnTouchListener, DragItem {
        TabHelper.TabItem item;
        ImageView dragHandle;
        TextView titleText;
        ImageView selectBox;

        TabViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleText = itemView.findViewById(R.id.tab_manager_item_text);
            selectBox = itemView.findViewById(R.id.tab_manager_item_select);
            selectBox.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Registers the row for theming, with this dialog applying the styles.
            ThemeManager.getInstance().registerView(itemView, TabManagerDialog.this);
        }

        /**
         * Counts selected items over the whole list, not only the visible rows.
         */
        private int countSelected() {
            int count = 0;
            List<TabHelper.TabItem> items = adapter.items;
            if (items != null) {
                for (TabHelper.TabItem i : items) {
                    if (i.selected) count++;
                }
            }
            return count;
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStart() {
            // Dims the row to 0.8 alpha while it is dragged; onDragEnd and bind restore full
            // opacity.
            itemView.setAlpha(0.8f);
        }

        void bind(TabHelper.TabItem tabItem) {
            item = tabItem;
            titleText.setText(TabHelper.getTitle(activity, tabItem.type));
            selectBox.setSelected(tabItem.selected);
            // A recycled holder may still be dimmed from a drag.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onClick(View v) {
            // The last selected tab cannot be cleared: a selected box is cleared only while more
            // than one is selected. With two selected, tapping one clears it, and tapping the
            // remaining one then does nothing.
            if (selectBox.isSelected()) {
                if (countSelected() > 1) {
                    selectBox.setSelected(false);
                    item.selected = false;
                }
            } else {
                selectBox.setSelected(true);
                item.selected = true;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Starts the drag on the first touch of the handle and consumes the event, so no long
            // press is needed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
