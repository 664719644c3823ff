/*
 * Drives playlist backup and recovery end to end. A new playlist holding one song is backed up,
 * deleted from the database, and then restored from the recovery dialog. The app is launched with
 * menu index 1, which is put back to 0 afterwards. The more() helper does the menu navigation for
 * both steps, and the test checks the restored playlist by its name and its song list.
 */
package backup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.common.MusicPreferences;
import app.dialog.RecoveryListDialog;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {

    @After
    public void backToTheLibrary() {
        MusicPreferences.getInstance().setMenuIndex(0);
    }

    /** The playlists page's "more" menu, then one of its entries. */
    private static void more(FragmentActivity main, int entry) throws Exception {
        // Opens the menu by tapping the view with id music_item_select_all, then picks the entry
        // by its text in the topmost window; the 800 ms settle gives the chosen action time to
        // finish.
        Ui.tap(Ui.shown(Ui.root(main), R.id.music_item_select_all));
        Ui.tapText(Ui.topWindow(), main.getString(entry));
        SampleSongs.settle(800);
    }

    @Test
    public void backUpThenRestoreADeletedPlaylist() throws Exception {
        SampleSongs.install();
        MusicPreferences.getInstance().setMenuIndex(1);
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        MusicDatabase db = MusicDatabase.getInstance();
        // nanoTime keeps the name unique, so an older playlist with the same name cannot make the
        // existence checks pass.
        String name = "Kept " + System.nanoTime();
        MusicSet playlist = db.createPlaylist(name);
        Music song = db.getMusicList(new MusicSet(-1)).get(0);
        db.addMusicsToSet(Collections.singletonList(song), playlist);

        more(main, R.string.list_backup);
        assertEquals(main.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        db.deleteSet(playlist);
        assertTrue(!db.isPlaylistExists(name));

        more(main, R.string.list_recovery);
        assertTrue(Ui.dialog(main) instanceof RecoveryListDialog);
        // The newest backup comes first.
        View list = Ui.dialog(main).getView().findViewById(R.id.recovery_recycler_view);
        Ui.tap(((androidx.recyclerview.widget.RecyclerView) list).getChildAt(0));
        SampleSongs.settle(800);

        assertTrue(db.isPlaylistExists(name));
        MusicSet restored = null;
        // Keeps the last playlist whose name matches.
        for (MusicSet set : db.getPlaylists(false)) {
            if (name.equals(set.getName())) {
                restored = set;
            }
        }
        List<Music> songs = db.getMusicList(restored);
        assertEquals(Collections.singletonList(song), songs);
    }
}
