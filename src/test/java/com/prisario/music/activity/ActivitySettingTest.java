/*
 * Tests of the settings screen from three sides. The first opens it from the drawer and flips the
 * show-hidden-folders switch, checking the row's state, the stored preference and the drawer entry
 * in the main activity. The second deletes two songs from their row menus and checks the count
 * shown on the recently-removed row. That row opens the removed list, where restore with nothing
 * selected only shows a toast. The third answers the music-access request with a denial for every
 * permission and checks the dialog that explains it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.PreferenceItemView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.common.MusicSetUtil;
import data.MusicDatabase;
import host.Ui;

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
        // The expected state is the opposite of the current one, so the test works whichever
        // default the switch starts with.
        boolean shown = !row.isSelected();
        row.performClick();
        SampleSongs.settle(200);
        assertEquals(shown, row.isSelected());
        // The default passed is the opposite of the expected value, so a missing key fails this
        // check instead of passing by chance.
        assertEquals(shown, MusicPreferences.getInstance().getBoolean("show_hidden_folders", !shown));
        // The main activity's drawer entry follows the switch while it stays open, without being
        // recreated.
        assertEquals(shown ? View.VISIBLE : View.GONE, main.findViewById(R.id.slidingmenu_hidden_folders).getVisibility());
    }

    /** Two songs deleted from their menus: Settings counts them, and its row opens their list. */
    @Test
    public void recentlyRemovedRowCountsAndOpensTheRemovedSongs() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        for (int i = 0; i < 2; i++) {
            // Each pass takes the first shown song row's menu, so the two passes delete two
            // different songs.
            Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_menu));
            Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.delete));
            // Delete asks for confirmation; the song is only removed after OK in that dialog.
            Ui.tap(Ui.dialog(main).getView().findViewById(R.id.dialog_button_ok));
            SampleSongs.settle(1000);
        }
        Ui.tap(main.findViewById(R.id.slidingmenu_setting));
        Activity setting = Ui.followStart(main);
        // The row shows the removed count through formatSongCount, so tapping that text also
        // checks that it reads 2.
        Ui.tapText(setting.findViewById(R.id.preference_recently_removed), MusicSetUtil.formatSongCount(2));
        Activity removed = Ui.followStart(setting);
        assertEquals(2, ((RecyclerView) removed.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertFalse(AppStart.shownTexts(Ui.root(removed)).contains("Duration"));

        // Nothing is selected in the list, so restore only shows a toast.
        Ui.tap(removed.findViewById(R.id.restore_deleted_music));
        assertEquals(main.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
        // Both songs are still counted as removed after the refused restore.
        assertEquals(2, MusicDatabase.getInstance().getMusicCount(-15));
    }

    /** Music access not allowed: the row asks for it, and a refusal explains that access. */
    @Test
    public void refusedMusicAccessIsExplained() throws Exception {
        FreshProcess.reset();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        SampleSongs.settle(200);
        Ui.tapText(Ui.root(setting), setting.getString(R.string.grant_permission));
        // Robolectric records the permission request instead of asking; the test answers it by
        // calling onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(setting).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission is denied, however many the request names.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        setting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        SampleSongs.settle(200);
        // The explanation is read from the standard message view of the most recent dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(setting.getString(R.string.permission_storage_ask_again), message.getText().toString());
    }
}
