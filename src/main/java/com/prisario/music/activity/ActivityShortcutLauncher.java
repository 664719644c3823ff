/*
 * Opens the player directly from shortcut intents. Shuffle and play actions start playback through
 * PlayerManager and finish without building a screen, while search, recently added and music set
 * requests put one content fragment into a layout with a sliding player panel. Actions are read in
 * onPreCreate for the launch intent, and in handleIntent for the first view and for any later
 * intent delivered to onNewIntent. A music set passed in the extras is checked against the
 * database in the background, and the activity finishes with a toast if the set no longer exists.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ui.base.BaseFragment;


import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.AlbumMusicFragment;
import app.fragment.MainControlCustomFragment;
import app.fragment.MainControlFragment2;
import app.fragment.MusicSetDetailFragment;
import app.fragment.SearchFragment;

import media.music.musicplayer.mp3player.R;

import app.common.FragmentContainerHelper;
import app.common.MusicSetUtil;

import translucent.TranslucentLayout;

import player.PlayerManager;

import skin.Theme;

import util.ToastUtil;

import ui.ColorUtils;

import data.MusicDatabase;

public class ActivityShortcutLauncher extends BaseActivity {
    private CustomFloatingActionButton mainFloatButton;
    private RecyclerLocationView locationView;
    /**
     * Follows the panel's slide offset for the translucent layout and feeds the status bar colour;
     * it is null until initView runs.
     */
    private PanelStateHelper translucentPanel;
    private SlidingUpPanelLayout slidingPanel;

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Shuffle and play are repeated here because onPreCreate only sees the launch intent, not
        // one delivered to a running instance through onNewIntent.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().playShuffle(MusicSetUtil.songsSet(this), null);
            finish();
            return;
        }else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerManager.getInstance().play();
            finish();
            return;
        }
        MusicSet musicSet = null;
        BaseFragment fragment;
        // Exactly one fragment is chosen: search and recently added by action, and every other
        // action, including none, from the extras.
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = MusicSetDetailFragment.newInstance(MusicSetUtil.recentAddedSet(this), false);
        } else {
            // Intents built by startWithExtras carry no action, so they land here.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            if ("music_set".equals(type)) {
                musicSet = MusicSetUtil.musicSetFromJson(data);
                // Only ids above 1 are checked in the database. If the set is gone, onDataLoaded
                // shows a toast and finishes.
                if (musicSet.getId() > 1) {
                    loadData(musicSet);
                }
            }
            if (musicSet == null) {
                musicSet = MusicSetUtil.recentAddedSet(this);
            }
            // The id alone picks the fragment. For example, id 5 or 1 gives AlbumMusicFragment and
            // id -4 gives MusicSetDetailFragment. A set whose database check is still pending is
            // shown at once and closed later if the check fails.
            if (musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() >= 1) {
                fragment = AlbumMusicFragment.newInstance(musicSet, false);
            } else {
                fragment = MusicSetDetailFragment.newInstance(musicSet, false);
            }
        }
        // Not put on the back stack, so back from this first fragment goes to the sliding panel
        // and then closes the activity.
        showFragment(fragment, false);
    }

    /**
     * The type is compared with "music_set"; in that case the data must be JSON that
     * MusicSetUtil.musicSetFromJson can read.
     */
    public static void startWithExtras(Context context, String musicSetType, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", musicSetType);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        // Before initView creates the panel helper, the colour is computed for offset 0.
        return ColorUtils.getBarColor(this.translucentPanel != null ? this.translucentPanel.getSlideOffset() : 0.0f);
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    public void refreshFragmentState() {
        // Posted so the container lookup runs later on the main thread rather than inside the
        // caller, which lets fragment transactions committed just before run first. With no
        // fragment present, the float button is attached to nothing.
        this.mainFloatButton.post(new Runnable() {
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.attachFloatingViews(ActivityShortcutLauncher.this.mainFloatButton, ActivityShortcutLauncher.this.locationView);
                } else {
                    ActivityShortcutLauncher.this.mainFloatButton.attach(null, null);
                }
            }
        });
    }

    public void showFragment(BaseFragment fragment, boolean addToStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment's simple class name. commitAllowingStateLoss lets this run even
        // after state was saved, for example from onNewIntent, though the change may then be
        // missing from the saved state.
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        FragmentContainerHelper.setup(view, R.id.main_fragment_container);
        this.mainFloatButton = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        // Both floating views start hidden and stay so unless the fragment's attachFloatingViews
        // changes them.
        this.mainFloatButton.setShown(false);
        this.locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        this.locationView.setAllowShown(false);
        // Every back stack change re-attaches the floating views to whichever fragment now fills
        // the container.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                refreshFragmentState();
            }
        });
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        this.translucentPanel = new PanelStateHelper((TranslucentLayout) findViewById(R.id.translucent_layout), this.slidingPanel);
        // The helper is both built around the panel and registered as its slide listener, so slide
        // offsets reach the translucent layout.
        this.slidingPanel.addPanelSlideListener(this.translucentPanel);
        // Only a fresh start adds fragments and handles the intent. On recreation the fragment
        // manager brings back the existing fragments, and handling the intent again would replace
        // them and, for a music set, run the database check a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2, MainControlCustomFragment.newInstance(), MainControlCustomFragment.class.getSimpleName()).commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        refreshFragmentState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // Shuffle and play finish the activity and return true instead of delegating; every other
        // action continues creation through the base class.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().playShuffle(MusicSetUtil.songsSet(this), null);
            finish();
            return true;
        } else if (!"com.prisario.music.ACTION_PLAY".equals(action)) {
            return super.onPreCreate(savedInstanceState);
        } else {
            PlayerManager.getInstance().play();
            finish();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, the sliding panel gets the back press first, and the activity
        // only closes if the panel did not handle it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (!this.slidingPanel.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected Object loadInBackground(Object obj) {
        // Only MusicSet params are answered here, with whether the database still contains the
        // set; others fall through to the base class.
        if (obj instanceof MusicSet) {
            return MusicDatabase.getInstance().containsMusicSet((MusicSet) obj);
        }
        return super.loadInBackground(obj);
    }

    @Override
    protected void onDataLoaded(Object obj, Object result) {
        // Closes only on a definite false result; a true or non-Boolean result leaves the screen
        // open. The base handler runs in both cases.
        if ((obj instanceof MusicSet) && (result instanceof Boolean) && !((Boolean) result).booleanValue()) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onDataLoaded(obj, result);
    }
}
