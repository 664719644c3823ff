/*
 * Shows a bottom menu's items as a grid of icon-and-label cells under a title row, using the
 * BottomDialogAnim style. setupRecycler picks three or four columns from the item count and keeps
 * the adapter, so onMenuItemUpdated can redraw a single cell. onInflateTopArea adds the title, and
 * its maximum width is recomputed on every configuration change. Cells are coloured through the
 * applyThemeToView tags, and a tap passes the cell's item to onMenuItemClick.
 */
package app.base;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;

import skin.Theme;
import theme.ThemeManager;

import util.ViewUtils;
import util.DrawableUtil;
import util.ScreenUtils;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public abstract class BottomGridDialog extends BottomMenuDialog {
    /**
     * Assigned in setupRecycler; onMenuItemUpdated needs setupRecycler to have run first.
     */
    private GridAdapter gridAdapter;
    /**
     * Null until onInflateTopArea runs; onConfigurationChanged checks for that.
     */
    protected TextView titleView;

    /**
     * One grid cell. It remembers the item it was last bound to, so a click reports that item to
     * onMenuItemClick.
     */
    private class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MenuItem2 menuItem;
        private final ImageView iconView;
        private final TextView textView;

        public GridItemHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.menu_item_image);
            textView = view.findViewById(R.id.menu_item_text);
            view.setOnClickListener(this);
            // Themes the newly inflated cell through this dialog's applyThemeToView.
            ThemeManager.getInstance().applyCurrentTheme(view, BottomGridDialog.this);
        }

        public void bind(MenuItem2 menuItem2) {
            menuItem = menuItem2;
            iconView.setImageResource(menuItem2.getIconRes());
            // A string title takes precedence over the title resource.
            String str = menuItem2.title;
            if (str != null) {
                textView.setText(str);
            } else {
                textView.setText(menuItem2.getTitleRes());
            }
        }

        @Override
        public void onClick(View view) {
            onMenuItemClick(menuItem);
        }
    }

    /**
     * Keeps the list it is given by reference; the item count comes from CollectionUtil.size.
     */
    private class GridAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List<MenuItem2> items;

        public GridAdapter(LayoutInflater layoutInflater, List<MenuItem2> list) {
            inflater = layoutInflater;
            items = list;
        }

        public void refreshItem(MenuItem2 menuItem) {
            // indexOf uses equals, which MenuItem2 does not override, so only the same instance
            // matches. An item not in the list is ignored.
            int indexOf = items.indexOf(menuItem);
            if (indexOf >= 0) {
                // The payload is ignored by this adapter, because only the two-argument
                // onBindViewHolder is overridden, so the whole cell is rebound.
                notifyItemChanged(indexOf, "updateItem");
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((GridItemHolder) viewHolder).bind(items.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GridItemHolder(inflater.inflate(R.layout.dialog_base_bottom_grid_item, viewGroup, false));
        }
    }

    // The title may take up to 68% of the screen's shorter side.
    protected int calculateTitleWidth(Configuration configuration) {
        // In landscape the height is used. For example, 1080 px × 0.68 =
        // 734.4, which is truncated to 734.
        return (int) (((float) (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils.getScreenHeight(activity) : ScreenUtils.getScreenWidth(activity))) * 0.68f);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // 'dialogItem' tints both labels and icons with the text colour, 'dialogItemBackground'
        // sets a pressed-state background, and any other tag returns false.
        if ("dialogItem".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if (!"dialogItemBackground".equals(obj)) {
            return false;
        } else {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
            return true;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.BottomDialogAnim;
    }

    @Override
    protected void onInflateTopArea(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        // The title is inflated with attachToRoot true, so it is appended after whatever the super
        // class put in the container.
        super.onInflateTopArea(layoutInflater, linearLayout);
        layoutInflater.inflate(R.layout.dialog_base_bottom_grid_title, linearLayout, true);
        TextView textView = linearLayout.findViewById(R.id.bottom_menu_title);
        titleView = textView;
        // Set here for the current configuration, and again in onConfigurationChanged.
        textView.setMaxWidth(calculateTitleWidth(activity.getResources().getConfiguration()));
        // Hook for subclasses to fill the title and its icon, which is looked up in the same
        // container.
        onTitleInflated(linearLayout, titleView, (ImageView) linearLayout.findViewById(R.id.bottom_menu_title_icon));
    }

    protected void onTitleInflated(View view, TextView textView, ImageView imageView) {
    }

    @Override
    protected void onMenuItemUpdated(MenuItem2 menuItem2) {
        super.onMenuItemUpdated(menuItem2);
        // Redraws only the cell showing this item.
        gridAdapter.refreshItem(menuItem2);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TextView textView = titleView;
        if (textView != null) {
            textView.setMaxWidth(calculateTitleWidth(configuration));
        }
    }

    @Override
    protected void setupRecycler(LayoutInflater layoutInflater, RecyclerView recyclerView) {
        List<MenuItem2> menuItems = getMenuItems();
        // f first holds the item count and then the column count. For example, 5 items give 3
        // columns and 8 items give 4.
        int f = CollectionUtil.size(menuItems);
        // Four columns for exactly four or more than six items, three otherwise.
        if (f == 4 || f > 6) {
            f = 4;
        } else {
            f = 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, f));
        GridAdapter gridAdapter2 = new GridAdapter(layoutInflater, menuItems);
        // Kept so onMenuItemUpdated can refresh one cell.
        gridAdapter = gridAdapter2;
        recyclerView.setAdapter(gridAdapter2);
    }
}
