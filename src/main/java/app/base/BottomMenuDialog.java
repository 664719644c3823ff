/*
 * Base for dialogs that show a menu as a bottom sheet. onCreateContentView reads the arguments,
 * inflates a layout with a top container, a RecyclerView and a bottom container, and calls the
 * hooks onInflateTopArea, setupRecycler and onInflateBottomArea in that order. onCreateView places
 * the result in a CoordinatorLayout with a BottomSheetBehavior. setupSheet configures and expands
 * that behavior when the view is created and again on each configuration change. Subclasses supply
 * getMenuItems and onMenuItemClick, and can tune the peek height, the sheet height and the
 * behavior through protected hooks.
 */
package app.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import skin.Theme;
import theme.ThemeManager;

import util.ViewUtils;
import util.DrawableUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public abstract class BottomMenuDialog extends BaseMusicDialog {
    /**
     * Assigned in onCreateContentView before setupRecycler runs; requestDisallowIntercept checks
     * it for null.
     */
    protected RecyclerView recyclerView;

    /**
     * A menu entry: a title given as a string or a resource, an icon resource, and two flags used
     * only by the list. The constructor is protected, so entries come from create or from
     * subclasses.
     */
    public static class MenuItem2 {
        protected int titleRes;
        protected String title;
        protected int iconRes;
        /**
         * Shown as selected in the list menu (for example the current sort order).
         */
        protected boolean checked;
        /**
         * Row background of the list menu; 0 uses the pressed-state background of the theme.
         */
        protected int backgroundRes;

        protected MenuItem2() {
        }

        /**
         * Returns this cast to the caller's type so subclass setters can be chained. The cast is
         * unchecked, so asking for a subclass the object is not throws ClassCastException where
         * the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <T extends MenuItem2> T withIcon(int iconRes) {
            this.iconRes = iconRes;
            return (T) this;
        }

        /**
         * Leaves title null, checked false and backgroundRes 0, so the list shows titleRes on the
         * themed background.
         */
        public static MenuItem2 create(int titleRes, int iconRes) {
            MenuItem2 item = new MenuItem2();
            item.titleRes = titleRes;
            item.iconRes = iconRes;
            return item;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        /**
         * A non-null string overrides titleRes in both the list holder and the grid holder.
         */
        public MenuItem2 setTitle(String str) {
            title = str;
            return this;
        }
    }

    /**
     * Both adapters keep the returned list itself and treat its elements as MenuItem2.
     */
    protected abstract List getMenuItems();

    /**
     * Called on a tap on a list row or a grid cell, with the item bound to it.
     */
    protected abstract void onMenuItemClick(MenuItem2 menuItem2);

    /**
     * Called from onCreateContentView before anything is inflated, and only when arguments exist.
     */
    public void onReadArguments(Bundle bundle) {
    }

    protected void onInflateTopArea(LayoutInflater layoutInflater, LinearLayout linearLayout) {
    }

    protected void setupRecycler(LayoutInflater layoutInflater, RecyclerView recyclerView2) {
        // The default content is a one-column list of getMenuItems(); BottomGridDialog shows a
        // grid instead.
        recyclerView2.setLayoutManager(new LinearLayoutManager(recyclerView2.getContext()));
        recyclerView2.setAdapter(new MenuListAdapter(getMenuItems()));
    }

    protected void onInflateBottomArea(LayoutInflater layoutInflater, LinearLayout linearLayout) {
    }

    /**
     * Empty here; BottomGridDialog overrides it to redraw the matching cell.
     */
    protected void onMenuItemUpdated(MenuItem2 menuItem2) {
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // Colours the icon and text that MenuListAdapter tags 'dialogItem' and the row it tags
        // 'dialogItemBackground'.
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
        return R.style.DialogFadeAnim;
    }

    @Override
    protected final View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            onReadArguments(arguments);
        }
        // Inflated with no parent, so the layout root's own layout params are not applied here.
        View inflate = layoutInflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        // Set before the hooks run, so they and applyTheme can reach the content.
        this.contentView = inflate;
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.bottom_recycler_title_container);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout linearLayout2 = (LinearLayout) this.contentView.findViewById(R.id.bottom_recycler_bottom_container);
        // Each hook receives its own container. A later hook can rely on views an earlier one set,
        // such as titleView from the top area.
        onInflateTopArea(layoutInflater, linearLayout);
        setupRecycler(layoutInflater, this.recyclerView);
        onInflateBottomArea(layoutInflater, linearLayout2);
        return this.contentView;
    }

    @Override
    protected void requestDisallowIntercept(boolean disallow) {
        super.requestDisallowIntercept(disallow);
        if (recyclerView != null) {
            // Passes the request on to the list, so that while it is set the RecyclerView's
            // parents do not take its touch stream.
            recyclerView.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Height of the collapsed sheet; 0 lets the sheet open at its full height only.
     */
    protected int getPeekHeight(Context context) {
        return 0;
    }

    /**
     * Height of the sheet for the configuration; WRAP_CONTENT by default.
     */
    protected int computeSheetHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Called each time the sheet behavior is set up: firstTime for the first setup of this view,
     * landscape for the orientation it was set up in.
     */
    protected void onBehaviorReady(BottomSheetBehavior behavior, boolean firstTime, boolean landscape) {
    }

    /**
     * Context of the dialog's views, set when the view is created.
     */
    protected Context context;
    /**
     * The sheet: the menu content inside the CoordinatorLayout that fills the window.
     */
    protected View rootView;
    /**
     * Created in onCreateView. setupSheet uses it, so onViewCreated and onConfigurationChanged
     * depend on the view having been created.
     */
    private BottomSheetBehavior<View> sheetBehavior;

    /**
     * Puts the content into a full-window CoordinatorLayout as a bottom sheet: it can be dragged
     * down to the peek height, dragging it away or tapping beside it dismisses the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the base view is built; computeSheetHeight below and getPeekHeight in
        // setupSheet both use it.
        context = inflater.getContext();
        View content = super.onCreateView(inflater, container, savedInstanceState);
        rootView = content;
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        // dismissAllowingStateLoss lets the dismissal go through even after the fragment state has
        // been saved.
        coordinator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        // Taps on the sheet itself must not reach the coordinator.
        content.setClickable(true);
        sheetBehavior = new BottomSheetBehavior<>();
        // Hideable lets a drag go past the bottom to STATE_HIDDEN, which the callback below turns
        // into a dismissal.
        sheetBehavior.setHideable(true);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, computeSheetHeight(context.getResources().getConfiguration()));
        sheetParams.setBehavior(sheetBehavior);
        coordinator.addView(content, sheetParams);
        return coordinator;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // firstTime is true only here; configuration changes pass false.
        setupSheet(view.getResources().getConfiguration(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // rootView is null before onCreateView, and then there is no sheet to resize.
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // These are the CoordinatorLayout params made in onCreateView, so the behavior stays
            // attached while only the height changes.
            params.height = computeSheetHeight(configuration);
            rootView.setLayoutParams(params);
            setupSheet(configuration, false);
        }
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // The dialog asks for the full height; the sheet inside it sets its own height.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * With the default peek height of 0, skipCollapsed makes a downward drag go straight to
     * hidden; a positive value becomes the peek height. In both cases the sheet is expanded, so a
     * configuration change reopens it fully.
     */
    private void setupSheet(Configuration configuration, boolean firstTime) {
        int peekHeight = getPeekHeight(context);
        sheetBehavior.setSkipCollapsed(peekHeight <= 0);
        if (peekHeight > 0) {
            sheetBehavior.setPeekHeight(peekHeight);
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        onBehaviorReady(sheetBehavior, firstTime, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The row's views are passed in from onCreateViewHolder, which builds them in code, instead of
     * being looked up by id.
     */
    private class MenuListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView textView;
        private MenuItem2 menuItem;

        MenuListHolder(LinearLayout row, ImageView iconView, TextView textView) {
            super(row);
            this.iconView = iconView;
            this.textView = textView;
            row.setOnClickListener(this);
        }

        void bind(MenuItem2 item) {
            menuItem = item;
            // An iconRes of 0 hides the icon; a GONE icon also takes no space for its margin.
            if (item.iconRes != 0) {
                iconView.setImageResource(item.iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (item.title != null) {
                textView.setText(item.title);
            } else {
                textView.setText(item.titleRes);
            }
            // The theme is reapplied on every bind without a custom background, so a recycled row
            // that had a custom background gets the themed one back.
            if (item.backgroundRes != 0) {
                itemView.setBackgroundResource(item.backgroundRes);
            } else {
                ThemeManager.getInstance().applyCurrentTheme(itemView, BottomMenuDialog.this);
            }
            // checked sets the selected state of the row, the icon and the text, so selector
            // drawables and colours can mark the current choice.
            itemView.setSelected(item.checked);
            iconView.setSelected(item.checked);
            textView.setSelected(item.checked);
        }

        @Override
        public void onClick(View view) {
            onMenuItemClick(menuItem);
        }
    }

    private class MenuListAdapter extends RecyclerView.Adapter<MenuListHolder> {
        private final List<MenuItem2> items;

        MenuListAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty menu.
            return items == null ? 0 : items.size();
        }

        @Override
        public MenuListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Sizes are given in dp and converted with the density. For example, at density 3.0
            // rows are at least 156 px tall and icons are 72 px.
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setMinimumHeight((int) (52 * density));
            row.setPadding((int) (20 * density), 0, (int) (20 * density), 0);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // These tags are the keys that applyThemeToView matches.
            row.setTag("dialogItemBackground");
            ImageView iconView = new ImageView(context);
            iconView.setTag("dialogItem");
            int iconSize = (int) (24 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMarginEnd((int) (20 * density));
            row.addView(iconView, iconParams);
            TextView textView = new TextView(context);
            textView.setTag("dialogItem");
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 15);
            // A width of 0 with weight 1 makes the text take the rest of the row after the icon.
            row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Themed once when created; bind re-themes the row only when the item has no custom
            // background.
            ThemeManager.getInstance().applyCurrentTheme(row, BottomMenuDialog.this);
            return new MenuListHolder(row, iconView, textView);
        }

        @Override
        public void onBindViewHolder(MenuListHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }
}
