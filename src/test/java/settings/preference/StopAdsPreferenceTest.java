/*
 * Taps the settings screen's remove-ads row and checks that it starts a view intent for the store
 * page of the package named by charge_package_name.
 */
package settings.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisario.music.activity.ActivitySetting;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class StopAdsPreferenceTest {

    /** "Remove ads" opens the store page of the paid package, not the app's own. */
    @Test
    public void removeAdsOpensThePaidPackagesStorePage() throws Exception {
        FreshProcess.reset();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.preference_stop_ads).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The whole data string is compared, so any extra parameter on the link fails the test.
        assertEquals("https://play.google.com/store/apps/details?id=" + setting.getString(R.string.charge_package_name),
                intent.getDataString());
    }
}
