/*
 * Hosts the song list of one playlist or album, along with a sliding player panel and two control
 * fragments. The set to show is resolved from the launch Intent and passed to AlbumMusicFragment
 * on first creation only. refreshFragmentState re-attaches the floating button and location view
 * to the fragment currently in the container whenever the back stack changes. Back first pops
 * fragments, then lets the panel collapse, and only then leaves the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import ui.base.BaseFragment;

import app.common.ActionUtil;
import app.common.FragmentContainerHelper;
import app.common.MusicSetUtil;

import app.fragment.AlbumMusicFragment;
import app.fragment.MainControlCustomFragment;
import app.fragment.MainControlFragment2;

import translucent.TranslucentLayout;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import skin.Theme;

import ui.ColorUtils;

import media.music.musicplayer.mp3player.R;

import event.MusicSetEvent;

public class ActivityPlaylistMusic extends BaseActivity {

    private MusicSet musicSet;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private PanelStateHelper translucentPanel;

    /**
     * Resolves the set in fallback order: JSON data when extra_type is "music_set", then the
     * parcelable under KEY_MUSIC_SET, and finally the default songs set, so it never returns null
     * unless songsSet does.
     */
    private MusicSet getMusicSetFromIntent(Intent intent) {
        String targetType = intent.getStringExtra("extra_type");
        String targetData = intent.getStringExtra("extra_data");
        MusicSet result = null;
        if ("music_set".equals(targetType)) {
            result = MusicSetUtil.musicSetFromJson(targetData);
        }
        if (result == null) {
            result = intent.getParcelableExtra("KEY_MUSIC_SET");
        }
        if (result == null) {
            result = MusicSetUtil.songsSet(this);
        }
        return result;
    }

    @Override
    protected int getStatusBarColor(Theme skin) {
        PanelStateHelper panel = translucentPanel;
        // Status bar color follows the panel slide offset, using 0 while the panel helper has not
        // been created.
        return ColorUtils.getBarColor(panel != null ? panel.getSlideOffset() : 0.0F);
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    public void refreshFragmentState() {
        // Posted to floatButton so the fragment lookup runs later on the UI thread; with no
        // fragment in the container, the button is detached.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.attachFloatingViews(floatButton, locationView);
                } else {
                    floatButton.attach(null, null);
                }
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        FragmentContainerHelper.setup(rootView, R.id.main_fragment_container);
        floatButton = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        locationView.setCollapsedAppBar(true);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshFragmentState();
            }
        });
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        translucentPanel = new PanelStateHelper((TranslucentLayout) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(translucentPanel);
        // Fragments are added only on first creation because the fragment manager restores them
        // after recreation; in that case musicSet stays null, so onEvent will not finish the
        // activity.
        if (savedInstanceState == null) {
            musicSet = getMusicSetFromIntent(getIntent());
            boolean showAd = getIntent().getBooleanExtra("KEY_SHOW_ADVER", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(musicSet, showAd),
                            AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(),
                            MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlCustomFragment.newInstance(),
                            MainControlCustomFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            ActionUtil.onActivityCreated(this, true);
        }
        // The banner ad area is hidden only when the extra is explicitly false; a missing extra
        // keeps it visible.
        boolean showBannerAd = getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true);
        if (!showBannerAd) {
            View advLayout = findViewById(R.id.main_adv_banner_layout);
            if (advLayout != null) {
                advLayout.setVisibility(View.GONE);
            }
        }
        refreshFragmentState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    public void onBackPressed() {
        // Pops a back stack entry first; otherwise the panel may consume back, and only when it
        // does not does the activity handle it.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        } else if (!slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Closes the screen when a MusicSetEvent names the same set as the one shown.
        if (event instanceof MusicSetEvent && musicSet != null
                && musicSet.equals(((MusicSetEvent) event).getMusicSet())) {
            finish();
        }
    }

    public static void start(Context context, MusicSet musicSet, boolean clearTop) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        // With clearTop, an existing instance in the task and the activities above it are cleared
        // before this one starts.
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }
}
