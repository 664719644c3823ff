package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prisario.music.view.PreferenceItemView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.MusicPreferences;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

    /** Drawer "Settings" opens the hub; a switch there is stored and reaches the drawer. */
    @Test
    public void drawerOpensSettingsWhoseSwitchIsStoredAndHeard() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity main = AppStart.launch();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());

        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
        SampleSongs.settle(200);
        PreferenceItemView row = setting.findViewById(R.id.preference_show_hidden_folders);
        boolean shown = !row.isSelected();
        row.performClick();
        SampleSongs.settle(200);
        assertEquals(shown, row.isSelected());
        assertEquals(shown, MusicPreferences.getInstance().getBoolean("show_hidden_folders", !shown));
        assertEquals(shown ? View.VISIBLE : View.GONE, main.findViewById(R.id.slidingmenu_hidden_folders).getVisibility());
    }
}
