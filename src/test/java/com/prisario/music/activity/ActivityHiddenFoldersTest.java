/*
 * Two Robolectric tests of the Folders tab, plus static helpers that other tests in the package
 * import. The first hides the Rock folder from its row menu and checks that the library count
 * drops from 4 to 2. It then opens the hidden-folders screen, reads the song count shown there and
 * shows the folder again. The second writes one more song into a lower-case "rock" folder and
 * checks that the music directory lists it apart from "Rock". The helpers find a view by text,
 * climb to a clickable ancestor, or climb to the row that is a direct child of a RecyclerView.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import data.CleanLibrary;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {

    /**
     * Folders tab, a folder's menu, "Hide folder": its songs leave the library; the "Hidden
     * folders" entry lists it with its song count, and "Show again" brings the songs back.
     */
    @Test
    public void hideFolderThenShowItAgain() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        click(find(main.getWindow().getDecorView(), "Folders"));
        SampleSongs.settle(500);
        // The menu button belongs to the row, not to the title text, so the row is found before
        // looking it up.
        View rock = row(find(main.getWindow().getDecorView(), "Rock"));
        rock.findViewById(R.id.music_item_menu).performClick();
        SampleSongs.settle(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(find(menu.getWindow().getDecorView(), main.getString(R.string.hide_folder)));
        SampleSongs.settle(1000);
        // The library holds 4 songs, as the count after showing the folder again confirms, and
        // hiding Rock removes 2 of them.
        assertEquals(2, MusicDatabase.getInstance().getMusicCount(-1));
        List<String> texts = AppStart.shownTexts(main.getWindow().getDecorView());
        assertFalse(texts.toString(), texts.contains("Rock"));

        // The entry closes the folder list.
        RecyclerView folders = (RecyclerView) row(find(main.getWindow().getDecorView(), "Jazz")).getParent();
        // The hidden-folders entry sits at the end of the folder list; scrolling there makes the
        // RecyclerView create that row's view so it can be found by its text.
        folders.scrollToPosition(folders.getAdapter().getItemCount() - 1);
        SampleSongs.settle(300);
        click(find(main.getWindow().getDecorView(), main.getString(R.string.hidden_folders)));
        // The tap only records the start, so the screen is built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHiddenFolders.class.getName(), intent.getComponent().getClassName());
        Activity hidden = Robolectric.buildActivity(ActivityHiddenFolders.class, intent).setup().get();
        SampleSongs.settle(500);
        View hiddenRock = row(find(hidden.getWindow().getDecorView(), "Rock"));
        TextView subtitle = hiddenRock.findViewById(R.id.data_item_subtitle);
        // The subtitle starts with the folder's song count, here "2 ", with the trailing space so
        // that a count such as 20 doesn't match.
        assertTrue(subtitle.getText().toString(), subtitle.getText().toString().startsWith("2 "));
        hiddenRock.findViewById(R.id.data_item_action).performClick();
        SampleSongs.settle(800);
        // After "Show again" the screen has no hidden folder left and shows its empty-list text.
        assertTrue(AppStart.shownTexts(hidden.getWindow().getDecorView()).contains(hidden.getString(R.string.data_no_hidden_folders)));
        assertEquals(4, MusicDatabase.getInstance().getMusicCount(-1));
    }

    /**
     * "Music directory" at the top of the Folders tab lists the music folder's sub-folders, two
     * whose names differ only in case among them.
     */
    @Test
    public void musicDirectoryListsFoldersWhoseNamesDifferInCase() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        // Adds one song under a lower-case "rock" folder beside the sample "Rock" folder, so two
        // folder names differ only in case.
        SampleSongs.write("rock/evening.wav", 5, "Evening", "The Samples", "Second Album", "Rock");
        Activity main = AppStart.launch();
        click(find(main.getWindow().getDecorView(), "Folders"));
        SampleSongs.settle(500);
        click(find(main.getWindow().getDecorView(), main.getString(R.string.music_directory)));
        Activity directory = Ui.followStart(main);
        TextView rock = row(find(directory.getWindow().getDecorView(), "rock")).findViewById(R.id.data_item_subtitle);
        // The lower-case folder counts just its one song, so it is not merged with "Rock".
        assertTrue(rock.getText().toString(), rock.getText().toString().startsWith("1 "));
        // find asserts, so this fails if "Rock" is not also listed on its own.
        find(directory.getWindow().getDecorView(), "Rock");
    }

    public static View find(View view, String text) {
        View found = Ui.text(view, text);
        // The failure message lists every text shown under the view, to show what was there
        // instead.
        assertNotNull(text + " in " + AppStart.shownTexts(view), found);
        return found;
    }

    /** Taps the view or the nearest ancestor that takes taps. */
    public static void click(View view) {
        // The climb stops at the first clickable view or at a view whose parent is not a View;
        // performClick returns false when no click listener ran, and the assert fails.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    /** The list row holding the view. */
    public static View row(View view) {
        // With no RecyclerView ancestor the climb reaches the window root, whose parent is not a
        // View, and the cast throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
