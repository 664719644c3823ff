package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.fragment.PlayQueueFragment;

import media.music.musicplayer.mp3player.R;

import theme.ThemeManager;

import ui.base.BaseFragment;

/**
 * Full-screen page put over the play list screen (on the back stack, so Back removes it): it shows
 * the play queue on the theme background and keeps touches from the screen below.
 */
public class ContentFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        FrameLayout container = new FrameLayout(layoutInflater.getContext());
        container.setId(R.id.bases_content_child_container);
        container.setClickable(true);
        return container;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        view.setBackground(ThemeManager.getInstance().getTheme().getWindowBackground());
        if (getChildFragmentManager().findFragmentById(R.id.bases_content_child_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.bases_content_child_container, PlayQueueFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
