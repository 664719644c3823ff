/*
 * Sets up the main page and ties the drawer, the sliding player panel and the floating views
 * together. On a fresh start, initView puts four fragments in place in one transaction. Any later
 * change of the main container, whether by Back or by replaceFragment, runs refreshFragmentState,
 * which hands the floating button and the locate view to whichever fragment the container then
 * holds. Back is handled in layers by onBackPressed.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.common.ActionUtil;
import app.common.FragmentContainerHelper;
import app.common.MusicPreferences;
import app.fragment.GuideFragment;
import app.fragment.LibraryTabFragment;
import app.fragment.MainControlCustomFragment;
import app.fragment.MainControlFragment2;
import app.fragment.MoreFragment;
import app.fragment.PlaylistFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import translucent.TranslucentLayout;

import ui.ColorUtils;
import ui.base.BaseFragment;

import media.music.musicplayer.mp3player.R;

import skin.Theme;

/**
 * The launcher screen: the library tabs or the playlists (by the saved menu index) in the main
 * container, the mini player and the expanded controls in the sliding panel, and the "more" menu
 * in the drawer.
 */
public class MainActivity extends BaseActivity {
    /**
     * Kept so the drawer can be opened and closed from the fragments through openDrawer and
     * closeDrawer.
     */
    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Listens to the panel's slides; its slide offset also decides the status bar colour.
     */
    private PanelStateHelper panelHelper;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        // panelHelper is still null if the theme is applied before initView has run, so the colour
        // is then taken for offset 0, the collapsed panel.
        return ColorUtils.getBarColor(panelHelper != null ? panelHelper.getSlideOffset() : 0f);
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        FragmentContainerHelper.setup(rootView, R.id.main_fragment_container);
        drawerLayout = findViewById(R.id.main_drawer_layout);
        floatingButton = findViewById(R.id.main_float_button);
        // Both floating views start hidden; they only appear once a fragment takes them over in
        // refreshFragmentState.
        floatingButton.setShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // Popping the back stack changes the container's fragment without going through
        // replaceFragment, so this listener rebinds the floating views in that case too.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshFragmentState);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        panelHelper = new PanelStateHelper((TranslucentLayout) findViewById(R.id.translucent_layout), slidingPanel);
        // The helper gets the panel's slide events and updates the translucent layout it was
        // given.
        slidingPanel.addPanelSlideListener(panelHelper);
        // After recreation the FragmentManager restores the fragments itself.
        if (savedInstanceState == null) {
            // Menu index 1 opens the playlists; any other saved value falls back to the library
            // tabs.
            Fragment content = MusicPreferences.getInstance().getMenuIndex() == 1
                    ? PlaylistFragment.newInstance() : LibraryTabFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, content, content.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlCustomFragment.newInstance(), MainControlCustomFragment.class.getSimpleName())
                    .replace(R.id.main_drawer_menu, new MoreFragment(), MoreFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            ActionUtil.onActivityCreated(this, true);
        }
        // Runs after recreation as well, so a fragment restored by the FragmentManager gets the
        // floating views again.
        refreshFragmentState();
    }

    @Override
    public void refreshFragmentState() {
        // Posted so the lookup sees the transaction committed just before.
        floatingButton.post(() -> {
            Fragment fragment = getCurrentFragment();
            // Anything that is not a BaseFragment, including null when the container is empty,
            // leaves the button attached to nothing.
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).attachFloatingViews(floatingButton, locationView);
            } else {
                floatingButton.attach(null, null);
            }
        });
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Override
    public void onItemSelected(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        // replaceFragment calls refreshFragmentState itself, so the new page gets the floating
        // views.
        replaceFragment(fragment, addToBackStack, animate);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The first time the playlists show, the guide plays over the whole screen until tapped. */
    public void onPlaylistFirstShow() {
        // The guide is added to the window's content, not the main container, so
        // getCurrentFragment still returns the page below it. The back stack entry lets Back
        // remove it.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GuideFragment(), GuideFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** The shuffle buttons changed: the current page is built again to show them. */
    public void onShuffleSettingApplied() {
        Fragment fragment = getCurrentFragment();
        // A playlist page is rebuilt as a playlist page; any other page becomes the library tabs.
        // The swap adds no back stack entry and no animation, so it replaces the page in place.
        replaceFragment(fragment instanceof PlaylistFragment ? PlaylistFragment.newInstance() : LibraryTabFragment.newInstance(), false, false);
    }

    @Override
    public void onBackPressed() {
        // The drawer closes first, then the panel collapses, then the back stack goes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (!slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
