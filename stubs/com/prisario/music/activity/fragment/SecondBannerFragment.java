/*
 * Stand-in for the second ad banner, shown while the player panel is open. No ad is served: the
 * fragment is empty.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SecondBannerFragment extends Fragment {

    public static SecondBannerFragment newInstance() {
        return new SecondBannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
