/*
 * Drives the accent colour dialog of the settings screen and checks both the live theme and the
 * stored theme preferences. Before the test the process is reset and the preference file emptied,
 * so the dialog opens with the default choice selected. openDialog taps the settings row, runs the
 * main looper so the dialog fragment is attached, and returns its view. The test picks a preset
 * and confirms it, cancels a later pick, and then confirms default to get back the theme's own
 * tint.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.music.activity.ActivitySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.FreshProcess;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import skin.Theme;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class AccentColorDialogTest {
    /**
     * The theme preference file, opened in freshTheme, which the test reads to see what OK wrote.
     */
    private SharedPreferences stored;

    @Before
    public void freshTheme() throws Exception {
        FreshProcess.reset();
        stored = ApplicationHolder.getInstance().getContext().getSharedPreferences("preference_theme", Context.MODE_PRIVATE);
        // commit rather than apply, so the file is already empty when the settings activity starts
        // and the dialog opens on its default choice.
        stored.edit().clear().commit();
    }

    private static View openDialog(ActivitySetting activity) {
        // Runs a second of queued main-thread work first, so the settings screen is ready to take
        // the click on its row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.preference_accent_color).performClick();
        // Showing the dialog commits a fragment transaction later; idling the looper runs it, so
        // getFragments then includes the dialog.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccentColorDialog) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no accent colour dialog");
    }

    @Test
    public void pickedColourBecomesTheAccentAndDefaultRestoresTheThemeColour() throws Exception {
        SampleSongs.install();
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        SampleSongs.settle(200);
        Theme theme = ThemeManager.getInstance().getTheme();
        // The theme's own tint, kept so the test can later check that choosing default brings it
        // back.
        int tint = theme.getTint();

        View dialog = openDialog(activity);
        assertTrue(dialog.findViewById(R.id.accent_color_default_select).isSelected());
        RecyclerView colors = dialog.findViewById(R.id.accent_color_recycler);
        // Position 1 of the colour list is expected to carry PRESET_COLORS[1], as the assertions
        // after OK check.
        colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.accent_color_image).performClick();
        assertFalse(dialog.findViewById(R.id.accent_color_default_select).isSelected());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        // OK applies the pick to the live theme and stores both the colour and the
        // use_accent_color flag.
        assertEquals(ThemeManager.PRESET_COLORS[1], ThemeManager.getInstance().getTheme().getColor());
        assertEquals(ThemeManager.PRESET_COLORS[1], stored.getInt("theme_color", 0));
        // Read with a default of false, so only a stored true passes.
        assertTrue(stored.getBoolean("use_accent_color", false));

        // Cancel keeps the accent; "default" then OK brings back the theme's own colour.
        dialog = openDialog(activity);
        ((RecyclerView) dialog.findViewById(R.id.accent_color_recycler)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.accent_color_image).performClick();
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals(ThemeManager.PRESET_COLORS[1], ThemeManager.getInstance().getTheme().getColor());
        dialog = openDialog(activity);
        dialog.findViewById(R.id.accent_color_default_select).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tint, ThemeManager.getInstance().getTheme().getColor());
        // Read with a default of true, so the assertion passes only if false was actually written.
        assertFalse(stored.getBoolean("use_accent_color", true));
    }
}
