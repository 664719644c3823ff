/*
 * Exercises the song menu dialog from the Songs tab: the bit rate its details view shows, Play
 * next, Delete, and Remove when the song is opened from a playlist. The helpers find a row's menu
 * button, either the first one shown or by walking up from a title, tap it, and read the song from
 * the dialog's music argument; shownCount parses the "(n)" header. Each check goes through the
 * shown views and then compares the result with the database and the player queue after posted
 * work has settled.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.MusicDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;

import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailDialog2Test {

    /** Opens the menu of the first song row of the Songs tab; returns that row's song. */
    private static Music openSongMenu(FragmentActivity main) throws Exception {
        // Ui.shown picks the first visible menu button, so the song is whichever row comes first;
        // the returned argument tells the test which one that was.
        Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_menu));
        DialogFragment menu = Ui.dialog(main);
        assertTrue(menu instanceof MusicDetailDialog2);
        return menu.getArguments().getParcelable("music");
    }

    /** The song count the Songs tab shows in its header, "(n)". */
    private static int shownCount(FragmentActivity main) {
        for (String text : AppStart.shownTexts(Ui.root(main))) {
            // Only a whole text of digits in brackets counts; for example "(4)" gives 4 once its
            // first and last characters are stripped.
            if (text.matches("\\(\\d+\\)")) {
                return Integer.parseInt(text.substring(1, text.length() - 1));
            }
        }
        throw new AssertionError("no count shown");
    }

    /** The song menu of the row titled so, its details icon: the bit rate the details show. */
    private static String shownBitRate(FragmentActivity main, String title) throws Exception {
        View row = Ui.text(main.findViewById(R.id.view_pager), title);
        // Climbs until the parent is the RecyclerView, so row ends up as the list item that holds
        // the menu button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Ui.tap(row.findViewById(R.id.music_item_menu));
        Ui.tap(Ui.dialog(main).getDialog().findViewById(R.id.bottom_menu_title_icon_2));
        // Settling gives the details dialog time to fill its fields before the bit rate is read.
        SampleSongs.settle(500);
        View details = Ui.dialog(main).getView();
        String bitRate = ((TextView) details.findViewById(R.id.tv_music_detail_bit)).getText().toString();
        // Closing the details leaves no dialog on top for the next lookup.
        Ui.tap(details.findViewById(R.id.dialog_button_cancel));
        return bitRate;
    }

    @Test
    public void detailsShowEachSongsBitRate() throws Exception {
        FreshProcess.reset();
        List<File> songs = SampleSongs.install();
        // The field recording's header says 16 kHz: 32000 bytes a second, twice the others' 128 kbps.
        try (RandomAccessFile wav = new RandomAccessFile(songs.get(3), "rw")) {
            // Offset 24 of a canonical WAV header holds the sample rate and offset 28 the byte
            // rate, both little-endian, so reverseBytes undoes the big-endian order of
            // RandomAccessFile.writeInt.
            wav.seek(24);
            wav.writeInt(Integer.reverseBytes(16000));
            wav.writeInt(Integer.reverseBytes(32000));
        }
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        assertEquals("128 kbps", shownBitRate(main, "Morning Light"));
        // 32000 bytes a second times 8 bits is 256000 bits a second, shown as 256 kbps.
        assertEquals("256 kbps", shownBitRate(main, "field_recording"));
    }

    @Test
    public void playNextThenDeleteFromTheSongMenu() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();

        Music song = openSongMenu(main);
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.play_next_2));
        PlayerManager player = PlayerManager.getInstance();
        List<Music> queue = player.getQueue(true);
        // With a one-song queue the song can only be at index 0; otherwise it must sit right after
        // the current index.
        int expected = queue.size() == 1 ? 0 : player.getCurrentIndex() + 1;
        assertEquals(song, queue.get(expected));

        // The header count before deleting, so the test can check that it drops by exactly one.
        int count = shownCount(main);
        // The menu is opened on the first row again; its return value is not needed, since the
        // song to delete is the one queued above.
        openSongMenu(main);
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.delete));
        DialogFragment confirm = Ui.dialog(main);
        assertTrue(confirm instanceof CommonDialog);
        // The confirmation must name the song somewhere among its texts, which are joined by
        // toString for the search.
        assertTrue(AppStart.shownTexts(confirm.getView()).toString().contains(song.getTitle()));
        Ui.tap(confirm.getView().findViewById(R.id.dialog_button_ok));
        SampleSongs.settle(1000);

        assertEquals(count - 1, shownCount(main));
        // Deleting removes the song from the -1 set and from the play queue as well as from the
        // shown count.
        assertFalse(MusicDatabase.getInstance().getMusicList(new MusicSet(-1)).contains(song));
        assertFalse(player.getQueue(true).contains(song));
    }

    @Test
    public void aSongOfAPlaylistIsRemovedFromTheListNotDeleted() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        // nanoTime keeps the playlist name from clashing with a playlist left by another test.
        MusicSet playlist = db.createPlaylist("Menu test " + System.nanoTime());
        Music song = db.getMusicList(new MusicSet(-1)).get(0);
        db.addMusicsToSet(Collections.singletonList(song), playlist);

        // Passing the playlist gives the playlist form of the menu, which offers Remove and no
        // Delete.
        MusicDetailDialog2.newInstance(song, playlist).show(main.getSupportFragmentManager(), null);
        SampleSongs.settle(300);
        List<String> items = AppStart.shownTexts(Ui.dialog(main).getView());
        assertFalse(items.contains(main.getString(R.string.delete)));
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.remove));
        // Remove asks for confirmation, and OK gives it.
        Ui.tap(Ui.dialog(main).getView().findViewById(R.id.dialog_button_ok));
        SampleSongs.settle(500);

        assertTrue(db.getMusicList(playlist).isEmpty());
        // The song leaves the playlist but stays in the -1 set.
        assertTrue(db.getMusicList(new MusicSet(-1)).contains(song));
    }
}
