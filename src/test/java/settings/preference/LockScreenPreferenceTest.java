/*
 * Checks the lock-screen clock-format row of the settings screen. With its stored key removed, the
 * row first shows the auto text. Each tap opens a dialog whose list is checked at the current
 * choice. Picking an item stores a value and renames the row. The two rounds run in order, 12-hour
 * then 24-hour, so the second round's checked position depends on the first pick.
 */
package settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.view.PreferenceItemView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.common.MusicPreferences;
import host.AppStart;
import host.Ui;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPreferenceTest {

    /**
     * The clock-format row names the stored format (auto by default) and a choice in its list is
     * stored in the shifted form the lock screen reads (12-hour 0, 24-hour 1, auto 2).
     */
    @Test
    public void clockFormatChoiceIsStoredAndNamed() throws Exception {
        FreshProcess.reset();
        // Removing the key before the activity is built makes the row fall back to its default,
        // auto.
        MusicPreferences.getInstance().remove("preference_lock_time_format");
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        PreferenceItemView row = setting.findViewById(R.id.preference_lock_time_format);
        // shownTexts skips hidden views, so the auto text has to be on screen, not just set.
        assertTrue(AppStart.shownTexts(row).contains(setting.getString(R.string.time_format_auto)));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.performClick();
        // Ui.find searches the newest dialog's view tree for its list.
        ListView list = (ListView) Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // With auto stored, the list checks position 0, so auto sits first in the list although it
        // is stored as 2.
        assertEquals(0, list.getCheckedItemPosition());
        // Position 1 is 12-hour and is stored as 0, one less than its list position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(0, MusicPreferences.getInstance().getLockTimeFormat());
        assertTrue(AppStart.shownTexts(row).contains(setting.getString(R.string.time_format_12)));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.performClick();
        list = (ListView) Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // After 0 was stored, the list checks position 1, mapping the stored value back by adding
        // one.
        assertEquals(1, list.getCheckedItemPosition());
        // Position 2 is 24-hour and is stored as 1.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(1, MusicPreferences.getInstance().getLockTimeFormat());
        assertTrue(AppStart.shownTexts(row).contains(setting.getString(R.string.time_format_24)));
    }
}
