/*
 * Shows the detail screen of one music set together with the player-control fragments inside a
 * sliding-up panel. The set comes from the intent, as a JSON extra, a parcelable extra or, failing
 * both, the all-songs set, and is passed to MusicSetDetailFragment. The floating button and
 * location view are reattached to whichever fragment fills the container after each back-stack
 * change. Back first pops fragments, then lets the panel handle it, and the screen closes itself
 * when a MusicSetEvent names its own set.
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
import app.fragment.MainControlCustomFragment;
import app.fragment.MainControlFragment2;
import app.fragment.MusicSetDetailFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import translucent.TranslucentLayout;

import ui.ColorUtils;

import media.music.musicplayer.mp3player.R;

import skin.Theme;

import event.MusicSetEvent;

public class ActivityRelativeAlbum extends BaseActivity {
    private PanelStateHelper panelHelper;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;
    private MusicSet musicSet;

    /**
     * With isTop, FLAG_ACTIVITY_CLEAR_TOP is set. No banner extra is put, so initView keeps the
     * banner visible.
     */
    public static void startWithSet(Context context, MusicSet musicSet, boolean isTop) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (isTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Like startWithSet, but showAd false makes initView hide the banner layout.
     */
    public static void startWithSetAndBanner(Context context, MusicSet musicSet, boolean isTop, boolean showAd) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (isTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("KEY_SHOW_BANNER_AD", showAd);
        context.startActivity(intent);
    }

    /**
     * Tries three sources in order: a JSON set when "extra_type" is "music_set", then the
     * parcelable "KEY_MUSIC_SET", then MusicSetUtil.songsSet. The result is therefore never null,
     * which onEvent depends on when it calls musicSet.equals.
     */
    private MusicSet getMusicSetFromIntent(Intent intent) {
        MusicSet set = null;
        String type = intent.getStringExtra("extra_type");
        String data = intent.getStringExtra("extra_data");
        if ("music_set".equals(type)) {
            set = MusicSetUtil.musicSetFromJson(data);
        }
        if (set == null) {
            set = intent.getParcelableExtra("KEY_MUSIC_SET");
        }
        if (set == null) {
            set = MusicSetUtil.songsSet(this);
        }
        return set;
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        // The bar colour follows the panel's slide offset; before initView creates panelHelper it
        // uses offset 0.
        return ColorUtils.getBarColor(panelHelper != null ? panelHelper.getSlideOffset() : 0f);
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    public void refreshFragmentState() {
        // Posted to the button's message queue so the lookup runs after the pending fragment
        // change has been applied to the container.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    // Hands the button and location view to the current fragment; with an empty
                    // container the button is detached instead.
                    fragment.attachFloatingViews(floatingButton, locationView);
                } else {
                    floatingButton.attach(null, null);
                }
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        FragmentContainerHelper.setup(rootView, R.id.main_fragment_container);
        floatingButton = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        // The button and location view start hidden, and each fragment decides whether to show
        // them once attached.
        floatingButton.setShown(false);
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
        panelHelper = new PanelStateHelper((TranslucentLayout) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(panelHelper);
        musicSet = getMusicSetFromIntent(getIntent());
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and replacing again would duplicate work.
        if (savedInstanceState == null) {
            // Neither starter puts "KEY_SHOW_ADVER", so this is false unless another caller sets
            // it.
            boolean show = getIntent().getBooleanExtra("KEY_SHOW_ADVER", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicSetDetailFragment.newInstance(musicSet, show), MusicSetDetailFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlCustomFragment.newInstance(), MainControlCustomFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            ActionUtil.onActivityCreated(this, true);
        }
        // The banner is hidden only when the extra is present and false; a null layout is skipped.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
        // Attaches the floating views once for the first fragment, since no back-stack change
        // fires for it.
        refreshFragmentState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    public void onBackPressed() {
        // Back is passed on only when the fragment back stack has entries or slidingPanel.handleBackPressed()
        // returns false.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        } else if (!slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Finishes when an event names the set this screen shows, by equals on MusicSet.
        if (event instanceof MusicSetEvent && musicSet.equals(((MusicSetEvent) event).getMusicSet())) {
            finish();
        }
    }
}
