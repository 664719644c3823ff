package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import app.common.MusicPreferences;
import desktop.DesktopLyricManager;
import media.music.musicplayer.mp3player.R;
import permission.OverlayPermission;

/**
 * Settings row of the desktop lyrics switch. It is on only while desktop lyrics are enabled and
 * the app may draw over other apps; turning it on without that permission asks for it (request
 * code 20, which the settings page checks on return).
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context) {
        this(context, null);
    }

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected()) {
                    DesktopLyricManager.getInstance().setShowing(false);
                    setSelected(false);
                } else if (!OverlayPermission.hasPermission(getContext())) {
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        OverlayPermission.requestPermission(activity, activity.getString(R.string.float_window_permission_tip), 20);
                    }
                } else {
                    DesktopLyricManager.getInstance().setShowing(true);
                    setSelected(true);
                }
            }
        });
    }

    public void refresh() {
        setSelected(MusicPreferences.getInstance().isShowDesktopLyrics() && OverlayPermission.hasPermission(getContext()));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
