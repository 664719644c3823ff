/*
 * Main playlist screen: it places the main fragment and two banner fragments on first creation,
 * and cross-fades the banners as the sliding panel moves. refreshFragmentState hands the floating
 * button and the fast-scroll view to whatever fragment is in the main container.
 * showContentFragment stacks a content fragment over the whole window. Back first pops that stack,
 * then collapses an expanded panel, and only then leaves the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.fragment.ContentFragment;
import com.prisario.music.activity.fragment.BannerFragment;
import com.prisario.music.activity.fragment.SecondBannerFragment;
import com.prisario.music.activity.fragment.MainFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.LocationAwareFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import shared.module.music.util.SystemBarHelper;

import media.music.musicplayer.mp3player.R;

public class ActivityPlayList extends BaseActivity {

    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShown(false); //默认隐藏button
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false); //默认隐藏快速滑动bar
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        final View banner = findViewById(R.id.main_fragment_banner);
        final View banner2 = findViewById(R.id.main_fragment_banner_2);
        // During a drag both banners are visible and their alphas sum to 1; at slideOffset 0.25,
        // the first banner is at 0.75 and the second at 0.25.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                banner.setVisibility(View.VISIBLE);
                banner2.setVisibility(View.VISIBLE);
                banner.setAlpha(1 - slideOffset);
                banner2.setAlpha(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Once the panel settles, the fully transparent banner is made INVISIBLE so it no
                // longer takes touches; other states leave visibility as the last slide set it.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    banner.setVisibility(View.VISIBLE);
                    banner2.setVisibility(View.INVISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    banner.setVisibility(View.INVISIBLE);
                    banner2.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs only on first creation, because after recreation the fragment manager restores
        // these fragments and replacing them again would rebuild them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, BannerFragment.newInstance(), BannerFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, SecondBannerFragment.newInstance(), SecondBannerFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        SystemBarHelper.setupSystemBar(this, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

    @Override
    public void refreshFragmentState() {
        final View rootView = this.contentView;
        if (rootView != null) {
            // Posting defers the lookup to a later main-thread message, after fragment
            // transactions that were already scheduled, so a fragment committed just before can be
            // found.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    LocationAwareFragment rootFragment = (LocationAwareFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (rootFragment != null) {
                        rootFragment.attachFloatingViews(floatButton, locationView);
                    } else {
                        // With no fragment in the container, the button is attached to nothing.
                        floatButton.attach(null, null);
                    }
                }
            });
        }
    }

    public void showContentFragment() {
        FragmentTransaction temp = getSupportFragmentManager().beginTransaction();
        // Adds the fragment over the whole window content instead of the main container, and puts
        // it on the back stack so Back removes it first.
        temp.add(android.R.id.content, new ContentFragment(), ContentFragment.class.getSimpleName());
        temp.addToBackStack(null);
        temp.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back-stack entries such as the content fragment take priority over collapsing the panel.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
            return;
        }
        // An expanded panel is collapsed, and Back does nothing more.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
    }
}
