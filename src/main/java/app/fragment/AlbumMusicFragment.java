/*
 * Shows one music set in a screen with a collapsing header and installs a MusicSetFragment2 child
 * that lists its songs. initView reads the set from the arguments and wires the toolbar, the
 * header and the action buttons. It then calls setupContent, which inflates the menu, starts a
 * data load and adds the child. loadInBackground refreshes the set through MusicDatabase, and
 * onDataLoaded copies its name, count and art into the header and sets dragging by song count. App
 * bar offsets fade the header and swap the collapsed title, and set events rename the screen or
 * close the activity.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ui.base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.behavior.DragViewBehavior;
import com.prisario.music.view.behavior.FixScrollingFooterBehavior;
import com.prisario.music.view.index.RecyclerLocationView;

import app.dialog.SortMenuDialog;
import app.common.MusicSetUtil;
import app.common.ToolbarStyler;
import app.popup.MusicSetMorePopup;

import image.DefaultArtProvider;
import image.ImageLoader;

import skin.Theme;
import theme.ThemeManager;

import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.DebugConfig;
import util.MainHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import data.BackgroundExecutor;
import data.MusicDatabase;

import dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import event.MusicSetChangeEvent;
import event.MusicSetEvent;

/**
 * The fragment is its own listener for toolbar menu items, app bar offset changes and clicks on
 * the header buttons.
 */
public class AlbumMusicFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView albumImage;
    private TextView nameText;
    private TextView countText;
    private View addIcon;
    private View topContainer;

    private MusicSet musicSet;
    /**
     * Records whether onDataLoaded last left the app bar expanded, so the bar is expanded again
     * only when a set that was empty gains songs, not on every load.
     */
    private boolean headerExpanded = true;

    /**
     * Both values go into the arguments bundle, but this class reads back only "set".
     */
    public static AlbumMusicFragment newInstance(MusicSet set, boolean showAppWall) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putBoolean("showAppWall", showAppWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_music;
    }

    @Override
    protected Object loadInBackground(Object extra) {
        // The return value of refreshMusicSet is ignored, and the field itself is returned, so
        // onDataLoaded works from the musicSet field.
        MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // This must run first, because every later step reads musicSet. When there is no argument,
        // the all-songs set is used.
        musicSet = getMusicSetArgument();
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        if (DebugConfig.DEBUG) {
            Log.e("FragmentAlbumMusic", "onBindView:" + musicSet.toString());
        }
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ToolbarStyler.applyStyle(toolbar);
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Zero is a fully transparent color, so collapsing the bar paints no solid scrim over the
        // header or the status bar.
        collapsingToolbar.setContentScrimColor(0);
        collapsingToolbar.setStatusBarScrimColor(0);
        Theme theme = ThemeManager.getInstance().getTheme();
        collapsingToolbar.setCollapsedTitleTextColor(theme.getTextColor());
        collapsingToolbar.setExpandedTitleColor(theme.getTextColor());
        albumImage = rootView.findViewById(R.id.musicset_album);
        appBarLayout = this.rootView.findViewById(R.id.appbar_layout);
        // Registering here lets onOffsetChanged drive the header fade and the collapsed title.
        appBarLayout.addOnOffsetChangedListener(this);
        topContainer = rootView.findViewById(R.id.top_container);
        nameText = rootView.findViewById(R.id.name_tv);
        countText = rootView.findViewById(R.id.count_tv);
        addIcon = rootView.findViewById(R.id.add_icon);
        addIcon.setOnClickListener(this);
        // Sets with id -2 or -11 get no sort button. These are the same ids that onMusicChanged
        // reloads for.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            rootView.findViewById(R.id.sort_icon).setVisibility(View.GONE);
        } else {
            View view = rootView.findViewById(R.id.sort_icon);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
        rootView.findViewById(R.id.select_all_icon).setOnClickListener(this);
        rootView.findViewById(R.id.play_all).setOnClickListener(this);
        rootView.findViewById(R.id.shuffle_layout).setOnClickListener(this);

        // setupContent touches the toolbar, albumImage and addIcon, so all of them must be
        // assigned above first.
        setupContent();
    }

    @Override
    protected void onDataLoaded(Object extra, Object result) {
        // The art is reloaded only while the collapsing title is enabled and the hosting activity
        // is not destroyed.
        if (collapsingToolbar.isTitleEnabled() && !((BaseActivity) activity).isDestroyed()) {
            ImageLoader.loadMusicSetImage(albumImage, musicSet, DefaultArtProvider.getDefaultArt(musicSet.getId(), true));
        }
        toolbar.setTitle(getTitleText());
        collapsingToolbar.setTitle(toolbar.getTitle());
        nameText.setText(MusicSetUtil.getMusicSetFolderName(musicSet));
        countText.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
        // With no songs, dragging is turned off and the bar collapses without animation. For
        // example, a count of 0 collapses the bar and clears headerExpanded. A later load with a
        // count of 3 re-expands the bar and sets the flag again.
        setDragEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
        if (musicSet.getMusicCount() == 0) {
            appBarLayout.setExpanded(false, false);
            headerExpanded = false;
        } else if (!headerExpanded) {
            headerExpanded = true;
            appBarLayout.setExpanded(true, false);
        }
        // For ids of 1 and up, the add button shows only when the set has songs. For lower ids it
        // stays gone, as setupContent left it.
        if (musicSet.getId() >= 1) {
            addIcon.setVisibility(musicSet.getMusicCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Tag-matched views get themed backgrounds, and returning true marks them as handled.
        // Other tags fall through to the base class.
        if ("imageButton2".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getColor()));
            return true;
        } else if ("headerContainer".equals(tag)) {
            // The header uses a 10% black overlay (alpha 0x1a) with light-text themes and a 10%
            // white overlay otherwise, with a 22dp corner radius.
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(theme.isLightText() ? 0x1a000000 : 0x1affffff, theme.getColor(), DensityUtil.dp2px(activity, 22.0f)));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton v, RecyclerLocationView recyclerLocationView) {
        super.attachFloatingViews(v, recyclerLocationView);
        if (rootView != null) {
            // The lookup is posted so it runs on a later message, after the current frame's work.
            // The getHost check skips it once the fragment is detached.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) getChildFragmentManager().
                                findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            // The child gets only the location view and null for the button, so
                            // the button stays attached to this fragment alone.
                            fragment.attachFloatingViews(null, recyclerLocationView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Only sets -2 and -11 reload when the playing track changes. The reload is delayed 500 ms
        // and is skipped if the layout was never created.
        if (musicSet.getId() != -2 && musicSet.getId() != -11) {
            return;
        }
        if (coordinatorLayout != null) {
            coordinatorLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500);
        }
    }

    @Override
    public void reloadData() {
        loadData();
    }


    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        collapsingToolbar.setCollapsedTitleTextColor(theme.getTextColor());
        collapsingToolbar.setExpandedTitleColor(theme.getTextColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_icon:
                // ClickUtil.canClick gates each screen launch against rapid repeated taps.
                if (ClickUtil.canClick())
                    ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.id.play_all:
                // An empty set shows a toast and plays nothing.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                // Play-all uses the child list's adapter items, which are null when the child is
                // not a MusicSetFragment2.
                PlayerManager.getInstance().playAll(musicSet, getSongs());
                break;
            case R.id.select_all_icon:
                if (ClickUtil.canClick())
                    ActivityEdit.start(activity, musicSet, null, 0);
                break;
            case R.id.shuffle_layout:
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                // The shuffle list is read from the database on a background thread. It is then
                // posted back through MainHandler so playShuffle is called from there.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList items = MusicDatabase.getInstance().getMusicList(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerManager.getInstance().playShuffle(musicSet, items);
                            }
                        });
                    }
                });
                break;
            case R.id.sort_icon:
                if (ClickUtil.canClick())
                    SortMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed before the base class tears down the views.
        DialogManager.dismiss();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // If the item has no view inside the toolbar, as happens when it sits in the
                // overflow, this returns false and no popup is shown.
                if (toolbar.findViewById(item.getItemId()) == null) {
                    return false;
                }
                new MusicSetMorePopup((BaseActivity) activity, musicSet).show(toolbar);
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        // ratio = |offset| / total scroll range. With range 300 and offset -150, the ratio is 0.5
        // and the header alpha is 0.5. At -300 the ratio is 1, and the folder name becomes the
        // collapsed title. Any other ratio blanks the title.
        int totalScroll = Math.abs(offset);
        // When the scroll range is 0, the ratio stays 0, so the header stays fully opaque.
        float ratio = layout.getTotalScrollRange() > 0 ? 0 : 0.0f;
        if (layout.getTotalScrollRange() > 0)
            ratio = Math.abs(totalScroll) / (float) layout.getTotalScrollRange();
        topContainer.setAlpha(1 - ratio);
        if (ratio == 1) {
            if (MusicSetUtil.getMusicSetFolderName(musicSet) != null)
                collapsingToolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
        } else {
            collapsingToolbar.setTitle("");
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetChangeEvent) {
            final MusicSetChangeEvent changeEvent = (MusicSetChangeEvent) event;
            MusicSet oldSet = changeEvent.getOldSet();
            MusicSet newSet = changeEvent.getNewSet();
            // A rename applies when either the old or the new set equals this one. Only the name
            // is copied, and then both titles are rebuilt.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(getTitleText());
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        } else if (event instanceof MusicSetEvent) {
            // An event naming this set finishes the whole hosting activity.
            if (((MusicSetEvent) event).getMusicSet().equals(musicSet)) {
                ((BaseActivity) activity).finish();
            }
        }
    }

    private List getSongs() {
        // This returns null when the container holds no MusicSetFragment2, for example before the
        // child transaction has run.
        BaseFragment fragment = findChildFragment(R.id.main_child_fragment_container);
        if (fragment instanceof MusicSetFragment2) {
            return ((MusicSetFragment2) fragment).getAdapterItems();
        }
        return null;
    }

    private String getTitleText() {
        String text = MusicSetUtil.getMusicSetFolderName(musicSet);
        // The set with id 1 shows its title in upper case. Every other set keeps the folder name's
        // case.
        return musicSet.getId() == 1 ? text.toUpperCase() : text;
    }

    private void setupContent() {
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        // The add and app-wall items of the shared main menu are hidden on this screen.
        toolbar.getMenu().findItem(R.id.menu_add).setVisible(false);
        ImageLoader.loadMusicSetImage(albumImage, musicSet, DefaultArtProvider.getDefaultArt(musicSet.getId(), true));
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        if (musicSet.getId() >= 1) {
            addIcon.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
        }
        // The data load starts before the child list is installed. The child is added only while
        // the fragment has a host, and the commit does not throw if state was already saved.
        reloadData();
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicSetFragment2.newInstance(musicSet),
                            MusicSetFragment2.class.getName()).commitAllowingStateLoss();
            ((BaseActivity) activity).refreshFragmentState();
        }
    }

    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet t = null;
        if (bundle != null) {
            t = bundle.getParcelable("set");
        }
        // A missing bundle or a null parcelable both fall back to the all-songs set.
        if (t == null) {
            t = MusicSetUtil.songsSet(activity);
        }
        return t;
    }

    // Turns dragging of the app bar and the scrolling content on or off.
    private void setDragEnabled(final CoordinatorLayout coordinatorLayout, final boolean enabled) {
        // A null layout means there is nothing to toggle, so the call is a no-op.
        if (coordinatorLayout == null) {
            return;
        }
        // This is posted so it runs on the layout's next message rather than inside the current
        // load callback.
        coordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                View child;
                CoordinatorLayout.LayoutParams lp;
                CoordinatorLayout.Behavior behavior;
                for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
                    child = coordinatorLayout.getChildAt(i);
                    lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                    behavior = lp.getBehavior();
                    // A null drag callback restores the app bar's default dragging, and
                    // NoDragCallback blocks it.
                    if (behavior instanceof AppBarLayout.Behavior) {
                        AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                        appBarLayoutBehavior.setDragCallback(enabled ? null : new NoDragCallback(AlbumMusicFragment.this));
                    } else if (behavior instanceof DragViewBehavior) {
                        ((DragViewBehavior) behavior).setDragEnable(enabled);
                    } else if (behavior instanceof FixScrollingFooterBehavior) {
                        ((FixScrollingFooterBehavior) behavior).setDragEnable(enabled);
                    } else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                        // A plain ScrollingViewBehavior cannot be toggled, so it is replaced with
                        // a DragViewBehavior. Later calls then hit the DragViewBehavior branch.
                        DragViewBehavior dragViewBehavior = new DragViewBehavior();
                        dragViewBehavior.setDragEnable(enabled);
                        lp.setBehavior(dragViewBehavior);
                    }
                }
            }
        });
    }
}
