/*
 * Shows a bottom-sheet menu for choosing how a music set's songs are ordered. The choice is stored
 * in MusicPreferences, keyed by set id and convert flag, and then the player is notified. The
 * factory methods pack the set and flag into arguments, which onReadArguments reads back before
 * getMenuItems builds the checked list from the stored preferences. A click dismisses the sheet
 * and routes through applySortOrder, which may shuffle or rewrite the stored order on a background
 * executor. When the theme type is 2, the content is rewrapped in a frame with a tinted overlay,
 * and the frame is stretched under the parent's bottom padding across layout passes until it
 * settles; after that the parent gets a solid background.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BottomMenuDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.PictureColorTheme;
import com.lb.library.ApplicationHolder;

import app.common.MusicPreferences;

import skin.Theme;
import theme.ThemeManager;

import util.DensityUtil;
import util.ScreenUtils;
import util.ToastUtil;

import data.BackgroundExecutor;
import data.MusicDatabase;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class SortMenuDialog extends SortDialogBase {
    /**
     * Tag set on the wrapper frame; wrapWithBlurFrame checks it on the content's parent so the
     * content is never wrapped twice.
     */
    private static final String TAG = "sort_music_blur_frame";

    /**
     * Filled from the arguments in onReadArguments; its id selects both the preference slot and
     * which menu items are offered.
     */
    private MusicSet musicSet;
    /**
     * Passed with the set id to every MusicPreferences read and write, so the two modes keep
     * separate sort settings.
     */
    private boolean convertMode;
    /**
     * Stays null until onBehaviorReady runs, which is why the scroll listener checks for null
     * before using it.
     */
    private BottomSheetBehavior sheetBehavior;

    public static SortMenuDialog newInstance(MusicSet musicSet) {
        return newInstanceWithConvert(musicSet, false);
    }

    /**
     * Stores the set under "set" and the flag under "convert"; onReadArguments reads the same
     * keys, so both places must change together.
     */
    public static SortMenuDialog newInstanceWithConvert(MusicSet musicSet, boolean convertMode) {
        SortMenuDialog dialog = new SortMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        bundle.putBoolean("convert", convertMode);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void onMenuItemClick(BottomMenuDialog.MenuItem2 item) {
        // Dismisses first, so the sheet closes even when the chosen item changes nothing.
        dismissAllowingStateLoss();
        int resId = item.getTitleRes();
        // The default item is only listed for id -5 and only acts for that id; for any other set
        // this branch does nothing.
        if (resId == R.string.sort_default) {
            if (musicSet.getId() == -5) applySortOrder("track", false, musicSet);
        } else if (resId == R.string.sort_title) {
            applySortOrder("title", false, musicSet);
        } else if (resId == R.string.sort_title_reverse) {
            // Only the Z-A title item passes true; every other style item passes false and so also
            // clears a previously set reverse flag.
            applySortOrder("title", true, musicSet);
        } else if (resId == R.string.sort_year) {
            applySortOrder("year", false, musicSet);
        } else if (resId == R.string.sort_artist) {
            applySortOrder("artist", false, musicSet);
        } else if (resId == R.string.sort_album) {
            applySortOrder("album", false, musicSet);
        } else if (resId == R.string.sort_folder) {
            applySortOrder("folder_name", false, musicSet);
        } else if (resId == R.string.sort_add_time) {
            applySortOrder("date", false, musicSet);
        } else if (resId == R.string.sort_size) {
            applySortOrder("size", false, musicSet);
        } else if (resId == R.string.sort_duration) {
            applySortOrder("duration", false, musicSet);
        } else if (resId == R.string.sort_random) {
            applySortOrder("sort", false, musicSet);
        } else if (resId == R.string.sort_play_count) {
            applySortOrder("count", false, musicSet);
        } else if (resId == R.string.sort_modified_time) {
            applySortOrder("date_modified", false, musicSet);
        } else if (resId == R.string.sort_reverse) {
            // A null style leaves the stored style untouched and only flips the stored reverse
            // flag for this set and mode.
            applySortOrder(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId(), convertMode), musicSet);
        }
    }

    @Override
    public void onReadArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
        convertMode = bundle.getBoolean("convert");
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Falls back to the base drawable when the theme type is 2 but the current theme object is
        // not a PictureColorTheme.
        if (isPictureThemeEnabled()) {
            Theme theme = ThemeManager.getInstance().getTheme();
            if (theme instanceof PictureColorTheme) {
                return ((PictureColorTheme) theme).getTintedDrawable();
            }
        }
        return super.getBackgroundDrawable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup so that rootView exists and can be rewrapped.
        wrapWithBlurFrame();
    }

    @Override
    protected int computeSheetHeight(Configuration configuration) {
        float size;
        float ratio;
        // A 1080px-high window gives 864px; in portrait, a 1600px
        // screen under 900dp gives 960px.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = ScreenUtils.getWindowHeight(activity);
            ratio = 0.8f;
        } else {
            int screenHeight = ScreenUtils.getScreenHeight(activity);
            // Tall screens keep the default sheet height
            if (DensityUtil.pxToDp(activity, screenHeight) > 900.0f) {
                return super.computeSheetHeight(configuration);
            }
            size = ScreenUtils.getScreenHeight(activity);
            ratio = 0.6f;
        }
        return (int) (size * ratio);
    }

    @Override
    protected void onBehaviorReady(BottomSheetBehavior behavior, boolean first, boolean second) {
        super.onBehaviorReady(behavior, first, second);
        // Kept so the scroll listener can lock and unlock sheet dragging.
        sheetBehavior = behavior;
    }

    @Override
    protected void setupRecycler(LayoutInflater layoutInflater, RecyclerView recyclerView) {
        super.setupRecycler(layoutInflater, recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                // While the list is dragged and not at its top, sheet
                // dragging is off so the gesture scrolls the list. Any other state turns it back
                // on.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (sheetBehavior != null) {
                        sheetBehavior.setDraggable(true);
                    }
                } else if (scrolledView.canScrollVertically(-1) && sheetBehavior != null) {
                    sheetBehavior.setDraggable(false);
                }
            }
        });
    }

    @Override
    protected List getMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getSortStyle(musicSet.getId(), convertMode);
        // The folder item is not offered for id -6, so in convert mode a stored folder style is
        // shown as title to keep a visible item checked; the stored value itself is not changed.
        if (convertMode && musicSet.getId() == -6 && "folder_name".equals(sortStyle)) {
            sortStyle = "title";
        }
        boolean sortReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId(), convertMode);
        ArrayList<SortItem> arrayList = new ArrayList<>();
        if (musicSet.getId() == -5) {
            arrayList.add(SortItem.createChecked(R.string.sort_default, "track".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_default));
        }
        // Both title items share the "title" style and differ only by the reverse flag; the other
        // items are checked by style alone, whatever the flag.
        arrayList.add(SortItem.createChecked(R.string.sort_title, "title".equals(sortStyle) && !sortReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        arrayList.add(SortItem.createChecked(R.string.sort_title_reverse, "title".equals(sortStyle) && sortReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        arrayList.add(SortItem.createChecked(R.string.sort_year, "year".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_year));
        if (musicSet.getId() != -4) {
            arrayList.add(SortItem.createChecked(R.string.sort_artist, "artist".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_artist));
        }
        if (musicSet.getId() != -5) {
            arrayList.add(SortItem.createChecked(R.string.sort_album, "album".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_album));
        }
        if (musicSet.getId() != -6) {
            arrayList.add(SortItem.createChecked(R.string.sort_folder, "folder_name".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_folder));
        }
        arrayList.add(SortItem.createChecked(R.string.sort_add_time, "date".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_add_date));
        arrayList.add(SortItem.createChecked(R.string.sort_size, "size".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_size));
        arrayList.add(SortItem.createChecked(R.string.sort_duration, "duration".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_duration));
        arrayList.add(SortItem.createChecked(R.string.sort_random, "sort".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_radom));
        arrayList.add(SortItem.createChecked(R.string.sort_play_count, "count".equals(sortStyle)).withIcon(R.drawable.vector_play_count_icon));
        arrayList.add(SortItem.createChecked(R.string.sort_modified_time, "date_modified".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_date));
        // Reverse is never shown checked because it acts as a toggle of the flag rather than a
        // style.
        arrayList.add(SortItem.createUnchecked(R.string.sort_reverse).withIcon(R.drawable.vector_menu_sort_reverse));
        return arrayList;
    }

    /**
     * Writes the style (unless null) and the reverse flag, then takes one of three refresh paths
     * depending on the style and the set id.
     */
    private void applySortOrder(String sortItem, boolean reverse, final MusicSet musicSet) {
        if (sortItem != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sortItem, convertMode);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse, convertMode);
        // Random order is made by shuffling the stored order in the database off the main thread;
        // a false result shows the empty-list message and skips the notification.
        if ("sort".equals(sortItem)) {
            BackgroundExecutor.execute(() -> {
                if (!MusicDatabase.getInstance().shuffleMusicOrder(musicSet.getId())) {
                    ToastUtil.show(ApplicationHolder.getInstance().getContext(), R.string.list_is_empty);
                } else {
                    PlayerManager.getInstance().notifySortChanged();
                }
            });
        } else if (musicSet.getId() <= 0) {
            PlayerManager.getInstance().notifySortChanged();
        } else {
            // For positive ids, the songs are reloaded and their new order written back in the
            // background before the player is told.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList musicList = MusicDatabase.getInstance().getMusicList(musicSet);
                    MusicDatabase.getInstance().updateMusicSort(musicList, musicSet.getId());
                    PlayerManager.getInstance().notifySortChanged();
                }
            });
        }
    }

    // Puts the dialog content into a frame whose background view carries the picture theme
    private void wrapWithBlurFrame() {
        if (!isPictureThemeEnabled()) {
            return;
        }
        View rootView = this.rootView;
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        final ViewGroup innerRoot = (ViewGroup) rootView;
        // The parent is only reliable once attached, so the method reposts itself and retries on
        // each message-loop pass until the view is attached.
        if (!innerRoot.isAttachedToWindow()) {
            innerRoot.post(this::wrapWithBlurFrame);
            return;
        }
        ViewParent originalParent = innerRoot.getParent();
        if (!(originalParent instanceof ViewGroup)) {
            return;
        }
        // The parent already carrying the tag means the content sits inside a wrapper built
        // earlier.
        if (TAG.equals(((View) originalParent).getTag())) {
            return;
        }
        Theme theme = ThemeManager.getInstance().getTheme();
        if (!(theme instanceof PictureColorTheme)) {
            return;
        }
        ViewGroup outerParent = (ViewGroup) originalParent;
        // Index and layout params are taken before removal so the wrapper can occupy the content's
        // exact slot in the parent.
        int idx = outerParent.indexOfChild(innerRoot);
        final ViewGroup.LayoutParams lp = innerRoot.getLayoutParams();
        outerParent.removeView(innerRoot);

        final View blurOverlay = new View(innerRoot.getContext());
        blurOverlay.setBackground(((PictureColorTheme) theme).getTintedDrawable());
        // The overlay is only decoration.
        blurOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        final FrameLayout frameWrapper = new BlurFrameLayout(innerRoot.getContext(), blurOverlay);
        frameWrapper.setTag(TAG);
        // The overlay gets full width and zero height; BlurFrameLayout.onLayout stretches it over
        // the whole frame regardless.
        frameWrapper.addView(blurOverlay, new FrameLayout.LayoutParams(-1, 0));
        // A wrap_content content height (-2) is kept so the sheet still sizes to its content; any
        // other value becomes match_parent (-1).
        int wrapContentFrame = lp != null && lp.height == -2 ? -2 : -1;
        frameWrapper.addView(innerRoot, new FrameLayout.LayoutParams(-1, wrapContentFrame));

        ViewGroup.LayoutParams outerLp = lp;
        // Content with no params leaves the wrapper filling the parent in both directions.
        if (lp == null) {
            outerLp = new ViewGroup.LayoutParams(-1, -1);
        }
        outerParent.addView(frameWrapper, idx, outerLp);
        blurOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The parent's bottom padding can change after later layout passes, so each pass reapplies
        // the adjustment; the direct call below covers the current state.
        outerParent.addOnLayoutChangeListener((new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyBottomPadding(outerParent, frameWrapper, innerRoot);
            }
        }));
        applyBottomPadding(outerParent, frameWrapper, innerRoot);
        observeBackgroundUpdate(outerParent, frameWrapper, innerRoot, blurOverlay);
    }

    /**
     * Bottom padding already moved into the content, so applyBottomPadding applies only the change
     * rather than the whole padding again.
     */
    private int appliedBottomPadding;

    // Extends the frame under the parent's bottom padding and moves that padding into the content
    private void applyBottomPadding(ViewGroup viewGroup, FrameLayout frameLayout, ViewGroup viewGroup2) {
        int paddingBottom = viewGroup.getPaddingBottom();
        // Skips when there is no padding, no change since the last application, or the frame has
        // not been laid out yet.
        if (paddingBottom > 0 && paddingBottom != this.appliedBottomPadding && frameLayout.getHeight() > 0) {
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // Lets the frame draw into the padding area that its negative bottom margin
                // reaches.
                viewGroup.setClipToPadding(false);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // Example: frame 800px, padding 48, nothing applied gives height 848, margin -48
                // and content padding +48. If padding then becomes 60 with the frame at 848,
                // height becomes 860 and content padding grows by 12.
                marginLayoutParams.height = paddingBottom + frameLayout.getHeight() - this.appliedBottomPadding;
                marginLayoutParams.bottomMargin = -paddingBottom;
                frameLayout.setLayoutParams(marginLayoutParams);
                viewGroup2.setPadding(viewGroup2.getPaddingLeft(), viewGroup2.getPaddingTop(), viewGroup2.getPaddingRight(), ((viewGroup2.getPaddingBottom() - this.appliedBottomPadding) + paddingBottom));
                this.appliedBottomPadding = paddingBottom;
            }
        }
    }

    private boolean isPictureThemeEnabled() {
        return ThemeManager.getInstance().getTheme().getType() == 2;
    }

    private void observeBackgroundUpdate(final ViewGroup outerParent, final FrameLayout frameWrapper, final ViewGroup innerRoot, final View blurOverlay) {
        // Reapplies the padding before every frame and always returns true, so drawing is never
        // held back while waiting.
        blurOverlay.getViewTreeObserver().addOnPreDrawListener((new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                applyBottomPadding(outerParent, frameWrapper, innerRoot);
                if (!isLayoutSettled(outerParent, frameWrapper, blurOverlay)) {
                    return true;
                }
                ViewTreeObserver observer = blurOverlay.getViewTreeObserver();
                // Checked because a stale observer cannot have listeners removed; once settled,
                // the listener stops running.
                if (observer.isAlive()) observer.removeOnPreDrawListener(this);
                // Posted so the background swap happens after the current draw pass, and only if
                // the parent is still attached.
                blurOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        if (outerParent.isAttachedToWindow()) {
                            outerParent.setBackground(new ColorDrawable(-14012103));
                        }
                    }
                });
                return true;
            }
        }));
    }

    private boolean isLayoutSettled(ViewGroup viewGroup, FrameLayout frameLayout, View view) {
        // A zero height means the overlay or frame has not been laid out, so nothing can be judged
        // yet.
        if (view.getHeight() <= 0 || frameLayout.getHeight() <= 0) {
            return false;
        }
        int paddingBottom = viewGroup.getPaddingBottom();
        // Without padding or margin params there is nothing to stretch, so the layout counts as
        // settled.
        if (paddingBottom <= 0 || !(frameLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return true;
        }
        if (this.appliedBottomPadding != paddingBottom) {
            return false;
        }
        // Settled once the enlarged height requested in applyBottomPadding has actually been laid
        // out.
        return frameLayout.getLayoutParams().height == frameLayout.getHeight();
    }

    private static final class BlurFrameLayout extends FrameLayout {
        /**
         * Holds the overlay view handed in by wrapWithBlurFrame, not the menu content.
         */
        private final View contentView;

        BlurFrameLayout(Context context, View view) {
            super(context);
            this.contentView = view;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Gives the overlay the frame's full bounds after the normal child layout, whatever
            // its own params say; this is why it could be added with zero height.
            this.contentView.layout(0, 0, getWidth(), getHeight());
        }
    }
}
