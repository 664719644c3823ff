/*
 * Builds the settings screen under Robolectric and works through its about rows in one pass. It
 * taps share and reads the chooser that the tap starts. It then taps the update check and checks
 * the row's mark. Last, it flips the reminder switch and compares the row's selected state with
 * what the UpdateManager singleton reports.
 */
package settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.view.PreferenceItemView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import media.music.musicplayer.mp3player.R;
import update.UpdateManager;

@RunWith(RobolectricTestRunner.class)
public class AboutPreferenceTest {

    /**
     * Share sends the app's store link through the share sheet; the update check (answered "no
     * new version" here) leaves the new-version mark hidden; the reminder switch is kept.
     */
    @Test
    public void shareSendsStoreLinkAndUpdateRowsFollowTheAnswer() throws Exception {
        FreshProcess.reset();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // The clock moves a second before the first tap, the same step ClickUtilTest takes before
        // its first accepted tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        setting.findViewById(R.id.preference_share).performClick();
        // The share tap starts a chooser, and the send intent it wraps is read back out of
        // EXTRA_INTENT.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is checked, so the link must point at the running app's own package
        // whatever text comes before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + setting.getPackageName()));

        PreferenceItemView check = setting.findViewById(R.id.preference_check_update);
        check.performClick();
        // isShown is false when the box or any of its parents is hidden.
        assertFalse(check.getSelectBox().isShown());

        PreferenceItemView hide = setting.findViewById(R.id.preference_hide_update_reminder);
        // The expected state after the tap is the opposite of the current one, so the test holds
        // whichever way the switch starts.
        boolean hidden = !hide.isSelected();
        hide.performClick();
        assertEquals(hidden, hide.isSelected());
        // The click must write through to UpdateManager, not only change the row.
        assertEquals(hidden, UpdateManager.getInstance().isReminderHidden());
    }
}
