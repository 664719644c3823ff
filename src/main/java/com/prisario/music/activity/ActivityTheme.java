/*
 * Lets the user browse color and picture themes in a swipeable preview pager and a horizontal
 * list, with one tab per theme group, and apply the chosen one app-wide. Choosing a theme in the
 * pager, list or tabs updates `selectedTheme` and keeps the other views in step. That also
 * previews the theme on this screen through the one-argument `applyTheme`. Saving downloads the
 * theme if it is not yet stored, then the two-argument `applyTheme` loads its resources off the UI
 * thread and hands it to `ThemeManager`. Picking an image runs a pick-then-crop flow that creates
 * a picture theme and inserts it at the front of the custom group.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.CollectionUtil;

import skin.Theme;
import theme.ThemeManager;
import skin.ThemeUtil;

import decoration.ThemeItemDecoration;

import adapter.ThemeAdapter2;
import adapter.ThemePageAdapter;

import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ResultCallback;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;

import theme.SkinChangedEvent;
import theme.ThemeGroup;
import theme.ThemeListChangedEvent;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import transformer.PageEffect;

import download.DownloadListener;
import download.DownloadManager;

import app.common.ActionUtil;
import app.common.FileNameValidator;

import executor.ThreadPool;


import player.MusicUtil;

import listener.OnThemeClickListener;

public class ActivityTheme extends BaseActivity {
    /**
     * List positions run one ahead of theme indices. Theme index i sits at list position i + 1, as
     * the -1 in `scrollListener` and `notifyItemInserted(1)` assume.
     */
    private RecyclerView recyclerView;
    private ThemeAdapter2 themeAdapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private MenuItem editMenuItem;
    private ThemePageAdapter pageAdapter;
    /**
     * Groups from the last successful load. `themeList` is the same themes flattened in group
     * order and handed to both adapters.
     */
    private List<ThemeGroup> themeGroups;
    private List<DefaultColorTheme> themeList;
    /**
     * Theme being previewed. It can differ from `ThemeManager`'s current theme until it is saved
     * and applied.
     */
    private DefaultColorTheme selectedTheme;
    private ViewPager viewPager;
    private PageEffect pageEffect;
    private MaskImageView blurView;
    private ViewFlipper viewFlipper;
    private ProgressBar progressBar;
    /**
     * Acts only on user swipes. Programmatic page changes with `fromUser` false are ignored unless
     * `scrollToTheme` forwards them.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i, boolean fromUser) {
            if (fromUser) {
                DefaultColorTheme defaultColorTheme = pageAdapter.getTheme(i);
                // Skipping the theme already selected avoids re-scrolling the list and
                // re-previewing on repeated callbacks.
                if (((defaultColorTheme != null) && (!defaultColorTheme.equals(selectedTheme)))) {
                    selectedTheme = defaultColorTheme;
                    themeAdapter.setSelectedTheme(selectedTheme);
                    // Page index i maps to list position i + 1, so i = 5 scrolls to position 6.
                    // The first three themes keep the list at its start.
                    layoutManager.scrollToPosition(i <= 2 ? 0 : i + 1);
                    updateViewFlipper(defaultColorTheme);
                    applyTheme(defaultColorTheme);
                }
            }
        }
    };
    /**
     * Keeps the selected tab in step with the list by selecting the group of the first fully
     * visible theme.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Subtracts one to turn the list position back into a theme index. A position with no
            // theme gives null and the tab is left alone.
            DefaultColorTheme theme = pageAdapter.getTheme(firstVisibleItemPosition - 1);
            if (theme != null) {
                int index = ActivityTheme.this.indexOfGroup(ActivityTheme.this.themeGroups, theme);
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if (null != tab) {
                    tab.select();
                }
            }
        }
    };
    /**
     * Updates the progress UI only for downloads of the theme now selected, so a switch
     * mid-download stops stale progress from showing.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String path, long current, long total) {
            if (DownloadManager.isCurrentTheme(path, selectedTheme)) {
                // Scales the byte fraction to the bar's range. With a max of 100, 512 of 2048
                // bytes sets the progress to 25.
                progressBar.setProgress((int) (progressBar.getMax() * (current / (float) total)));
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (DownloadManager.isCurrentTheme(path, selectedTheme)) {
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinish(String path, int result) {
            if (DownloadManager.isCurrentTheme(path, selectedTheme)) {
                // Result 0 fills the bar and applies the downloaded theme. Result 1 resets the bar
                // and returns the flipper to its first child. Result 2 shows the file-name error.
                if (result == 0) {
                    progressBar.setProgress(progressBar.getMax());
                    ActivityTheme.this.applyTheme(selectedTheme, null);
                } else if (result == 1) {
                    progressBar.setProgress(0);
                    viewFlipper.setDisplayedChild(0);
                } else if (result == 2) {
                    FileNameValidator.showError(ActivityTheme.this);
                }
            }
        }
    };
    private final OnThemeClickListener themeClickListener = new OnThemeClickListener() {
        // A null theme is the entry that starts the image picker. Its result arrives in
        // `onActivityResult` with request code 1.
        public void onThemeClick(DefaultColorTheme theme, View view, int position) {
            if (theme == null) {
                // pick background
                if (ClickUtil.canClick()) {
                    MusicUtil.pickImage(ActivityTheme.this, 1);
                }
            } else if ((!theme.equals(selectedTheme))) {
                selectedTheme = theme;
                themeAdapter.setSelectedTheme(selectedTheme);
                // Also moves the pager. Its forwarded page callback does nothing more, because
                // `selectedTheme` already equals this theme.
                scrollToTheme(position);
                updateViewFlipper(theme);
                applyTheme(theme);
            }
        }

        @Override
        public void onThemeClick(Object item, View view, int position) {
            onThemeClick((DefaultColorTheme) item, view, position);
        }
    };

    @Override
    protected int getStatusBarColor(Theme theme) {
        // Black with an alpha of 0x1A, about 10% opacity, whatever the theme.
        return 0x1A000000;
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // 初始化ToolBar
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Only the edit item is handled in the menu listener. Every item click is reported as
        // consumed by returning true.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_edit) {
                Theme theme = ThemeManager.getInstance().getTheme();
                // Edits the previewed theme when it differs from the applied one, and otherwise
                // the applied one. Only picture themes open the editor.
                if (selectedTheme != null && (!selectedTheme.equals(theme))) {
                    theme = selectedTheme;
                }

                if ((theme instanceof PictureColorTheme)) {
                    ActivityThemeEdit.launch(this, (PictureColorTheme) theme);
                }
            }
            return true;
        });
        // 初始化控件
        blurView = findViewById(R.id.blur_view);
        viewFlipper = findViewById(R.id.view_flipper);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.save_button).setOnClickListener(v -> {
            saveCurrentTheme();
        });
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setScrollODirectionRatio(0.5f);
        pageAdapter = new ThemePageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        pageEffect = new PageEffect(this);
        // An offscreen limit of 2 keeps two pages on each side alive. `scrollToTheme` uses the
        // same limit to decide which pages get a transform offset.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, pageEffect, 0);
        viewPager.addOnPageChangeListener(pageChangeListener);
        ((ThemeViewPagerContainer) view.findViewById(R.id.view_pager_container)).setTouchProxyView(viewPager);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter2(this);
        // No item animator, so selection changes and the insert in `addPictureTheme` redraw the
        // list without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(themeAdapter);
        recyclerView.addItemDecoration(new ThemeItemDecoration(this));
        recyclerView.addOnScrollListener(scrollListener);
        themeAdapter.setOnThemeClickListener(themeClickListener);
        // Runs only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            ActionUtil.onActivityCreated(this, false);
        }
        tabLayout = findViewById(R.id.tab_layout);
        // Loading is asynchronous. `setupThemes` fills the pager, list and tabs only once groups
        // arrive.
        loadThemes();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Handles the three tagged views here and passes any other tag to the base class. The
        // 100dp radius gives the button and bar fully rounded ends.
        if ("applyButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 100f);
            final Drawable background = DrawableUtil.createRoundSelector(theme.getColor(), 0x33ffffff, radius);
            view.setBackground(background);
            return true;
        } else if ("progressBar".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 100f);
            Drawable progressDrawable = DrawableUtil.createProgressDrawable(0x33000000, theme.getColor(), radius);
            ((ProgressBar) view).setProgressDrawable(progressDrawable);
            return true;
        } else if ("bottomLayout".equals(tag)) {
            // The bottom panel's background is built only once, and it does not depend on the
            // theme color. The radii array rounds the top-left and top-right corners by 12dp and
            // leaves the bottom corners square.
            if (view.getBackground() == null) {
                final float radius = DensityUtil.dp2px(this, 12f);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0x1A000000);
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
                view.setBackground(drawable);
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void applyTheme(Theme theme) {
        // Previews `selectedTheme` when one is set, whatever theme is passed in. The argument is
        // used, cast to `DefaultColorTheme`, only before anything is selected.
        DefaultColorTheme defaultColorTheme = selectedTheme != null ? selectedTheme : (DefaultColorTheme) theme;
        super.applyTheme(defaultColorTheme);
        // The background source is either a ready `Drawable` or a value passed to `ImageLoader`,
        // which falls back to the default picture.
        Object bkg = defaultColorTheme.getSourceValue(0);
        if (bkg instanceof Drawable) {
            ImageLoader.showDrawable(blurView, (Drawable) bkg);
        } else {
            ImageLoader.showImage(blurView, bkg, R.drawable.default_pic_v);
        }
        // The edit action shows for source types 1 and 2, and otherwise only when the theme's path
        // has download state 3.
        editMenuItem.setVisible(defaultColorTheme.getSourceType() == 2 || defaultColorTheme.getSourceType() == 1 ? true : DownloadManager.getState(defaultColorTheme.getPath()) == 3);
    }


    private void refreshTabs() {
        // Rebuilds every tab from `themeGroups`. It must run again after a group's size changes,
        // because the scroll targets are captured per tab.
        tabLayout.removeAllTabs();
        int seledtedIndex = indexOfGroup(themeGroups, selectedTheme);
        int startIndex = 0;
        for (int i = 0; i < themeGroups.size(); i++) {
            ThemeGroup group = themeGroups.get(i);
            TabLayout.Tab tab = tabLayout.newTab().setText(group.getName(this));
            final int index = i;
            // Tab scroll target is the group's first theme shifted by the leading list item. With
            // group sizes 4 and 3, tab 0 scrolls to position 0 and tab 1 to position 5.
            final int position = startIndex > 0 ? startIndex + 1 : 0;
            tab.view.setOnClickListener(v -> layoutManager.scrollToPositionWithOffset(position, 0));
            tabLayout.addTab(tab);
            startIndex += group.getThemes().size();
            // Clears the tooltip the tab view would otherwise show on long press.
            TooltipCompat.setTooltipText(tab.view, null);
            if (seledtedIndex == index) {
                tabLayout.selectTab(tab);
            }
        }
    }

    private void updateViewFlipper(DefaultColorTheme theme) {
        Theme defaultColorTheme = ThemeManager.getInstance().getTheme();
        int nextChildIndex;
        // Child 2 means the previewed theme is already the applied one. A dynamic applied theme
        // never counts as applied.
        if (defaultColorTheme.isDynamic() || (!theme.equals(defaultColorTheme))) {
            // Reads the download state of `selectedTheme`, not of the argument. Callers set
            // `selectedTheme` before calling. States 1 and 2 show child 1, the progress view, and
            // any other state shows child 0.
            int downloadState = DownloadManager.getDownloadState(selectedTheme);
            if (downloadState == 1 || downloadState == 2) {
                nextChildIndex = 1;
            } else {
                nextChildIndex = 0;
            }
        } else {
            nextChildIndex = 2;
        }
        viewFlipper.setDisplayedChild(nextChildIndex);
    }

    /**
     * Loads the theme's resources on the thread pool, then applies the outcome on the UI thread.
     * The listener gets the Boolean result after the views are updated.
     */
    private void applyTheme(final DefaultColorTheme theme, final ResultCallback.Listener listener) {
        ThreadPool.getExecutor().execute(() -> {
            boolean applied = theme.loadResources(ActivityTheme.this);
            runOnUiThread(() -> {
                if (applied) {
                    selectedTheme = theme;
                    // Pager tints are refreshed only when the list holds a picture theme.
                    if (ThemeUtil.containsPicture(themeList)) {
                        pageAdapter.refreshTints();
                    }
                    viewFlipper.setDisplayedChild(2);
                    themeAdapter.setSelectedTheme(selectedTheme);
                    // The only place in the document that changes the app-wide theme. Previews
                    // through the one-argument overload never reach here.
                    ThemeManager.getInstance().setTheme(selectedTheme);
                } else {
                    ToastUtil.show(ActivityTheme.this, R.string.failed);
                    viewFlipper.setDisplayedChild(0);
                }
                if (listener != null) {
                    listener.onResult(applied);
                }
            });
        });
    }

    private void saveCurrentTheme() {
        if (selectedTheme == null) return;
        // Anything other than state 3 is downloaded first, with child 1 shown. `downloadListener`
        // applies the theme when the download finishes with result 0.
        if (DownloadManager.getDownloadState(selectedTheme) != 3) {
            DownloadManager.download(selectedTheme.getPath(), downloadListener);
            viewFlipper.setDisplayedChild(1);
        } else {
            applyTheme(selectedTheme, null);
        }
    }

    /**
     * Index of the group containing the theme. Null input, or a theme in no group, falls back to
     * 0, the first tab.
     */
    private int indexOfGroup(List<ThemeGroup> themeGroups, DefaultColorTheme theme) {
        if (themeGroups == null || theme == null) return 0;
        for (int i = 0; i < themeGroups.size(); i++) {
            ThemeGroup group = themeGroups.get(i);
            if (group.getThemes().contains(theme)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index of the theme in the flattened list. With group sizes 4 and 3, the second theme of
     * group 1 gives 4 + 1 = 5. If the theme is not found it returns 0.
     */
    private int indexOfThemeInGroups(List<ThemeGroup> themeGroups, DefaultColorTheme theme) {
        if (themeGroups == null || theme == null) return 0;
        int startIndex = 0;
        for (int i = 0; i < themeGroups.size(); i++) {
            ThemeGroup group = themeGroups.get(i);
            int index = group.getThemes().indexOf(theme);
            if (index >= 0) {
                return startIndex + index;
            }

            startIndex += group.getThemes().size();
        }
        return 0;
    }

    private void loadThemes() {
        ((ThemeManager) ThemeManager.getInstance().getThemeStore()).loadThemes(this, false, result -> {
            // Only status 1 updates the screen. Any other result leaves the previous groups and
            // views unchanged.
            if (result.getStatus() == 1) {
                List<ThemeGroup> list = (List<ThemeGroup>) result.getData();
                themeGroups = list;
                setupThemes();
            }
        });
    }

    /**
     * Applies the new picture theme first and adds it to the store and lists only if its resources
     * loaded.
     */
    private void addPictureTheme(String path) {
        PictureColorTheme theme = ((ThemeManager) ThemeManager.getInstance().getThemeStore()).createPictureTheme(path);
        applyTheme(theme, new ResultCallback.Listener() {
            @Override
            public void onResult(Object result) {
                onApplied((Boolean) result);
            }

            public void onApplied(Boolean applied) {
                if (applied) {
                    ((ThemeManager) ThemeManager.getInstance().getThemeStore()).addSkin(theme);
                    if (themeGroups != null && themeList != null) {
                        // Inserts a copy at the front of the custom group and of the flat list. If
                        // there is no custom group, the theme is stored but the screen is not
                        // updated.
                        ThemeGroup group = (ThemeGroup) CollectionUtil.find(themeGroups, item -> ((ThemeGroup) item).isCustom());
                        if (group != null) {
                            PictureColorTheme picTheme = theme.copy(false);
                            group.getThemes().add(0, picTheme);
                            themeList.add(0, picTheme);
                            refreshTabs();
                            pageAdapter.notifyDataSetChanged();
                            // Theme index 0 sits at list position 1, after the leading item.
                            themeAdapter.notifyItemInserted(1);
                            scrollToTheme(0);
                        }
                    }
                }
            }
        });
    }

    private void setupThemes() {
        // Starts from the applied theme. Its color is copied onto the matching list entry so a
        // changed color shows in the list and pager.
        selectedTheme = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
        List<DefaultColorTheme> themes = new ArrayList<>();
        for (ThemeGroup group : themeGroups) {
            for (DefaultColorTheme theme : (List<DefaultColorTheme>) group.getThemes()) {
                if (selectedTheme.equals(theme)) {
                    theme.setColor(selectedTheme.getColor());
                }
                themes.add(theme);
            }
        }
        themeList = themes;
        themeAdapter.setThemes(themes);
        pageAdapter.setThemes(themes);
        themeAdapter.setSelectedTheme(selectedTheme);
        applyTheme(selectedTheme);
        refreshTabs();
        int index = indexOfThemeInGroups(themeGroups, selectedTheme);
        // Same mapping as in the page listener, but index 2 already scrolls to position 3 here.
        layoutManager.scrollToPosition(index < 2 ? 0 : index + 1);
        scrollToTheme(index);
        updateViewFlipper(selectedTheme);
    }

    private void scrollToTheme(final int themeIndex) {
        // Jumps without animation, then forwards the change as a user selection so the list,
        // flipper and preview follow.
        viewPager.setCurrentItem(themeIndex, false);
        pageChangeListener.onPageSelected(themeIndex, true);
        // Posted so holders exist after the jump. Pages within the offscreen limit get their
        // offset from the current page, and the rest are reset. For theme 5, holder 6 gets offset
        // 1 and holder 9 is reset.
        viewPager.post(() -> {
            for (LoopPagerAdapter.LoopPagerHolder holder : (List<LoopPagerAdapter.LoopPagerHolder>) pageAdapter.getHolders()) {
                int offset = holder.getPosition() - themeIndex;
                if (Math.abs(offset) <= viewPager.getOffscreenPageLimit()) {
                    pageEffect.applyOffset(holder.view, offset);
                } else {
                    pageEffect.reset(holder.view);
                }
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        // Skin change events stop here and never reach the base class. A theme list change reloads
        // the groups and is still passed on.
        if (event instanceof SkinChangedEvent) {
            return;
        } else if (event instanceof ThemeListChangedEvent) {
            loadThemes();
        }
        super.onEvent(event);
    }

    public void removeTheme(DefaultColorTheme theme) {
        // removeSkin posts ThemeListChangedEvent, whose handler reloads the list.
        ((ThemeManager) ThemeManager.getInstance().getThemeStore()).removeSkin(theme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the picked image, which is sent to the cropper. Request 2 is the cropped
        // file, which becomes a new picture theme.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> {
                    int width = ScreenUtils.getScreenWidth(this);
                    int height = ScreenUtils.getScreenHeight(this);
                    ImageCropper.Options options = new ImageCropper.Options();
                    options.setScreenHeight(height);
                    // Crops to the screen's aspect ratio and caps the result at the screen size,
                    // writing to the crop file and returning with request code 2.
                    ImageCropper.of(data.getData(), Uri.fromFile(ImageLoader.getCropFile())).withAspectRatio(width, height).withMaxResultSize(width, height).withOptions(options).start(ActivityTheme.this, 2);
                });
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = ImageCropper.getOutput(data);
                String path = null;
                if ((uri != null)) {
                    path = uri.getPath();
                }
                if (path != null) {
                    addPictureTheme(path);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((ThemeManager) ThemeManager.getInstance().getThemeStore()).cancelLoadThemes(this);
        DownloadManager.release();
        super.onDestroy();
    }
}
