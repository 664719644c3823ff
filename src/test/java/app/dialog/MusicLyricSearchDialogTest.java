/*
 * Covers the ways a song gets its lyric file: an online search started from the play screen's
 * lyric page, picking or deleting files in the local list beside a song, renaming such a file, and
 * typing a lyric for a song that has none. Each test resets the process, installs the sample songs
 * and writes the lyric files it needs. It then walks the activities and dialogs, building each
 * started activity by hand from the intent its opener sent. Saving finishes later, so waitUntil
 * pumps the main looper until the song reports the new lyric path through getFilePath.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.lyric.loader.LyricLoader;
import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MusicLyricSearchDialogTest {

    /**
     * Returns the first attached fragment of the given type, or fails the test if none is shown.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Creates the parent folders, writes the text as UTF-8 and returns the same File so callers
     * can keep it.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static Music song(String title) {
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError("no song " + title);
    }

    @Test
    public void onlineSearchFromLyricPageSavesLyricBesideSong() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        String lyric = "[00:00.00]Walking at night\n[00:03.00]Under the lamps\n";
        // A lyric file in Downloads named after the song is what the online search is expected to
        // return as its single result.
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Night Walk - Blue Notes.lrc"), lyric);
        AppStart.launch();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(new MusicSet(-1));
        // Plays the whole list starting at Night Walk, so the play screen opens on that song.
        PlayerManager.getInstance().playAll(songs, songs.indexOf(song("Night Walk")));
        SampleSongs.settle(300);

        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        play.findViewById(R.id.music_play_lyric).performClick();
        SampleSongs.settle(500);
        // The flipper must show child 1, the error page, before its text can be tapped to open the
        // search dialog.
        assertEquals(1, ((ViewFlipper) play.findViewById(R.id.lyric_flipper)).getDisplayedChild());
        play.findViewById(R.id.lyric_error_text).performClick();
        SampleSongs.settle(300);
        Dialog search = shown(play, MusicLyricSearchDialog.class).getDialog();
        // The search box starts out filled with the song's title.
        assertEquals("Night Walk", ((EditText) search.findViewById(R.id.edittext)).getText().toString());
        search.findViewById(R.id.dialog_button_search_online).performClick();

        // The online button starts the search activity, which the test then builds from that
        // intent.
        Intent next = shadowOf(play).getNextStartedActivity();
        ActivityLrcNetSearch netSearch = Robolectric.buildActivity(ActivityLrcNetSearch.class, next).setup().get();
        SampleSongs.settle(500);
        ListView list = netSearch.findViewById(R.id.player_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        SampleSongs.settle(300);
        shown(netSearch, LyricNetSaveDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The chosen lyric is expected as night.lrc in the folder of the third installed file.
        File saved = new File(files.get(2).getParentFile(), "night.lrc");
        waitUntil(() -> saved.getAbsolutePath().equals(song("Night Walk").getFilePath()));

        assertTrue(netSearch.isFinishing());
        assertEquals(saved.getAbsolutePath(), song("Night Walk").getFilePath());
        // Both sides are trimmed, so whitespace at the start or end does not affect the
        // comparison.
        assertEquals(lyric.trim(), LyricLoader.readText(saved).trim());
    }

    /** Starts the app and opens the list of lyric files beside River Song. */
    private static ActivityLyricList openRiverSongLyrics() throws Exception {
        AppStart.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricList.class)
                .putExtra("music", song("River Song"));
        ActivityLyricList activity = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        SampleSongs.settle(500);
        return activity;
    }

    @Test
    public void localListUsesTappedFileAndDeletesLongPressedOne() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        File folder = files.get(1).getParentFile();
        // Two files in the song's folder, a matching .lrc and an unrelated .txt, and the list is
        // expected to show both.
        File keep = write(new File(folder, "river song.lrc"), "[00:01.00]Water\n");
        File other = write(new File(folder, "old.txt"), "old words\n");
        ActivityLyricList activity = openRiverSongLyrics();
        ListView list = activity.findViewById(R.id.player_list);
        assertEquals(2, list.getAdapter().getCount());

        // The list order is not relied on, so the index of the .txt row is found from its label.
        int otherIndex = list.getAdapter().getItem(0).toString().startsWith("old.txt") ? 0 : 1;
        // Calls the long-click listener directly with a null view; only the position is passed on.
        list.getOnItemLongClickListener().onItemLongClick(list, null, otherIndex, otherIndex);
        SampleSongs.settle(300);
        shown(activity, LyricFileDialog.class).getDialog().findViewById(R.id.lyric_delete).performClick();
        SampleSongs.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on the row count lets the delete finish before the file is checked.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(other.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the one remaining row, the .lrc, makes it the song's lyric and closes the list.
        shadowOf(list).performItemClick(0);
        waitUntil(() -> keep.getAbsolutePath().equals(song("River Song").getFilePath()));
        assertTrue(activity.isFinishing());
        assertEquals(keep.getAbsolutePath(), song("River Song").getFilePath());
    }

    @Test
    public void renameKeepsDialogForEmptyNameAndRenamesWithGoodOne() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        File lyric = write(new File(files.get(1).getParentFile(), "river song.lrc"), "[00:01.00]Water\n");
        ActivityLyricList activity = openRiverSongLyrics();
        ListView list = activity.findViewById(R.id.player_list);
        // Position 0 is the only file in the list, the .lrc just written.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        SampleSongs.settle(300);
        shown(activity, LyricFileDialog.class).getDialog().findViewById(R.id.lyric_rename).performClick();
        SampleSongs.settle(300);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) Ui.find(rename.getWindow().getDecorView(), v -> v instanceof EditText);
        name.setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleSongs.settle(200);
        // An empty name is refused, so the rename dialog is still showing.
        assertTrue(rename.isShowing());

        name.setText("rain");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The typed name gets the .lrc extension, so "rain" becomes rain.lrc.
        File renamed = new File(lyric.getParentFile(), "rain.lrc");
        waitUntil(renamed::exists);
        assertFalse(rename.isShowing());
        assertFalse(lyric.exists());
        // The content comes through the rename unchanged.
        assertEquals("[00:01.00]Water", LyricLoader.readText(renamed).trim());
    }

    @Test
    public void typedLyricIsSavedForSongWithout() throws Exception {
        FreshProcess.reset();
        List<File> files = SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicLyricSearchDialog.newInstance(song("River Song")).show(main.getSupportFragmentManager(), null);
        SampleSongs.settle(500);
        TextView edit = shown(main, MusicLyricSearchDialog.class).getDialog().findViewById(R.id.dialog_button_search_edit);
        // For a song without a lyric, the edit button reads Add.
        assertEquals(main.getString(R.string.add), edit.getText().toString());
        edit.performClick();

        // The editor is built from the intent that the Add button started.
        ActivityLyricEdit editor = Robolectric.buildActivity(ActivityLyricEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SampleSongs.settle(300);
        ((EditText) editor.findViewById(R.id.player_edit)).setText("[00:01.00]Flowing on");
        Toolbar toolbar = editor.findViewById(R.id.player_toolbar);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(0), 0);
        // The typed lyric is expected as river.lrc in the folder of the second installed file.
        File saved = new File(files.get(1).getParentFile(), "river.lrc");
        waitUntil(() -> saved.getAbsolutePath().equals(song("River Song").getFilePath()));

        assertTrue(editor.isFinishing());
        assertEquals(saved.getAbsolutePath(), song("River Song").getFilePath());
        // Not trimmed here: the saved file must hold exactly the typed text.
        assertEquals("[00:01.00]Flowing on", LyricLoader.readText(saved));
    }

    /** Runs the main thread until the background work shows its result (at most ten seconds). */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops silently after 50 rounds, so on a timeout it is the assertions that follow which
        // fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            SampleSongs.settle(200);
        }
    }
}
