/*
 * Hosts the search fragment and the player-control fragments under a sliding-up panel. Fragments
 * are added only on first creation, the status bar colour follows the panel's slide offset, and
 * back pops fragments before the panel may take it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.fragment.MainControlCustomFragment;
import app.fragment.MainControlFragment2;
import app.fragment.SearchFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.PanelStateHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import translucent.TranslucentLayout;

import ui.ColorUtils;

import media.music.musicplayer.mp3player.R;

import skin.Theme;

public class ActivitySearch extends BaseActivity {
    private PanelStateHelper panelHelper;
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        // Uses offset 0 until initView has created panelHelper, since the colour can be asked for
        // earlier.
        return ColorUtils.getBarColor(panelHelper != null ? panelHelper.getSlideOffset() : 0f);
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The panel and its helper are made before the fragments so slide events already reach
        // panelHelper.
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        panelHelper = new PanelStateHelper((TranslucentLayout) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(panelHelper);
        // On recreation the fragment manager restores the three fragments, so they are added only
        // when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName()).replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2, MainControlCustomFragment.newInstance(), MainControlCustomFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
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
}
