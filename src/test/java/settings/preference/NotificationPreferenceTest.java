/*
 * Drives the notification rows of the settings screen through one activity's lifecycle. Without
 * the notification permission, the permission row is shown; tapping it and confirming the dialog
 * starts the system page for the app's notifications. After the permission is granted, a
 * stop-and-restart cycle hides the row. The colour switch is then seen to start a service, and a
 * second, freshly built screen shows the row hidden from the start.
 */
package settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.activity.ActivitySetting;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferenceTest {

    /**
     * Without the notification permission the row asks for it and opens the system page; once
     * granted the row hides on return and stays hidden when Settings opens again; the
     * coloured-notification switch reaches the service.
     */
    @Test
    public void permissionRowAsksThenHidesAndStyleReachesService() throws Exception {
        FreshProcess.reset();
        // The controller is kept so the same activity can later be paused, stopped and resumed.
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting setting = controller.get();
        View row = setting.findViewById(R.id.preference_use_notification);
        assertTrue(row.isShown());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Clearing earlier starts makes the next read return the activity started by this tap.
        shadowOf(setting).clearNextStartedActivities();
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog button before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The same row goes from shown to hidden across this cycle, so the screen rechecks the
        // permission on return and not only when created.
        controller.pause().stop().restart().start().resume();
        assertFalse(row.isShown());

        // Clearing earlier service starts makes the next read come from the colour switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        setting.findViewById(R.id.preference_use_color_notification).performClick();
        assertEquals("ACTION_NOTIFICATION_STYLE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // A screen created with the permission already granted hides the row too.
        assertFalse(again.findViewById(R.id.preference_use_notification).isShown());
    }
}
