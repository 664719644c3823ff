package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.fragment.MusicSetListFragment;

import media.music.musicplayer.mp3player.R;

import ui.base.BaseFragment;

/**
 * Root fragment of the play list screen: it holds the album list as its child and passes the
 * screen's floating button and locate view on to it.
 */
public class MainFragment extends BaseFragment {

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        FrameLayout container = new FrameLayout(layoutInflater.getContext());
        container.setId(R.id.bases_main_child_container);
        return container;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // After recreation the child manager restores the list itself.
        if (getChildFragmentManager().findFragmentById(R.id.bases_main_child_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.bases_main_child_container, MusicSetListFragment.newInstance(-5))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton floatButton, RecyclerLocationView locationView) {
        Fragment child = getChildFragmentManager().findFragmentById(R.id.bases_main_child_container);
        if (child instanceof BaseFragment) {
            ((BaseFragment) child).attachFloatingViews(floatButton, locationView);
        }
    }
}
