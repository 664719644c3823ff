/*
 * Checks the playlist limit dialog: a preset row and a typed count both become the saved limit, an
 * empty count is refused with a toast, and the saved limit then caps a playlist's song list. The
 * main screen starts on menu index 1 and the test shows the dialog over it directly. defaults puts
 * the limit and the menu index back after each test.
 */
package app.dialog;

import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.prisario.music.entity.MusicSet;

import app.common.MusicPreferences;
import data.MusicDatabase;
import data.PlaylistLimitSettings;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLimitDialogTest {

    @After
    public void defaults() {
        // saveLimit(1, -1) and menu index 0 are put back, so later tests start from these values.
        PlaylistLimitSettings.saveLimit(1, -1);
        MusicPreferences.getInstance().setMenuIndex(0);
    }

    /** Nothing in the app opens the dialog yet: it is shown over the playlists page. */
    private static PlaylistLimitDialog open(FragmentActivity main) throws Exception {
        PlaylistLimitDialog.newInstance().show(main.getSupportFragmentManager(), null);
        SampleSongs.settle(100);
        return (PlaylistLimitDialog) Ui.dialog(main);
    }

    @Test
    public void chooseALimitOrTypeOne() throws Exception {
        SampleSongs.install();
        // Set before launch, so the main screen starts on that page.
        MusicPreferences.getInstance().setMenuIndex(1);
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        PlaylistLimitDialog dialog = open(main);
        ViewGroup rows = dialog.getView().findViewById(R.id.playlist_limit_container);

        // The first row: 50 songs.
        Ui.tap(rows.getChildAt(0));
        Ui.tap(dialog.getView().findViewById(R.id.dialog_button_ok));
        // OK saves the 50 of the chosen row.
        assertEquals(50, PlaylistLimitSettings.getLimit());

        // The typed count: nothing typed is refused, 3 is kept.
        dialog = open(main);
        // When the dialog is reopened, the first row's first child is selected, which reflects the
        // saved 50.
        assertTrue(((ViewGroup) ((ViewGroup) dialog.getView().findViewById(R.id.playlist_limit_container)).getChildAt(0)).getChildAt(0).isSelected());
        EditText count = dialog.getView().findViewById(R.id.playlist_limit_edittext);
        // Tapping the field's parent selects the typed-count row before any text is set.
        Ui.tap((ViewGroup) count.getParent());
        count.setText("");
        Ui.tap(dialog.getView().findViewById(R.id.dialog_button_ok));
        assertEquals(main.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog is still added and the limit is still 50.
        assertTrue(dialog.isAdded());
        assertEquals(50, PlaylistLimitSettings.getLimit());
        count.setText("3");
        Ui.tap(dialog.getView().findViewById(R.id.dialog_button_ok));
        assertFalse(dialog.isAdded());
        assertEquals(3, PlaylistLimitSettings.getLimit());
        // Recently added now keeps three of the four songs.
        assertEquals(3, MusicDatabase.getInstance().getMusicList(new MusicSet(-3)).size());
    }
}
