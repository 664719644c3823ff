/*
 * Walks a song's Manage artwork menu through its three choices: a search result, a gallery pick
 * and reset. start writes a red 40×30 PNG named after one song into the public Pictures folder,
 * installs the sample songs and launches the main screen. songMenu and manageArtwork tap through a
 * song row's menu, and crop plays out the crop screen that search and gallery both open for a
 * result, then feeds its result back to the opener. The test reads the artwork file's path through
 * getLyricPath, both from the database list and from the menu's argument.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.prisario.crop.CropActivity;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkManageDialogTest {
    private FragmentActivity main;
    private File picture;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        // A picture on this machine whose name matches the song, for the search server stand-in.
        picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "morning light.png");
        // mkdirs because the Pictures folder need not exist yet in the test's file system.
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = (FragmentActivity) AppStart.launch();
    }

    /**
     * Looks the song up again in the database's -1 set, so assertions see the stored state rather
     * than the copy a menu was opened with; an unknown title fails the test.
     */
    private static Music song(String title) {
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError("no song " + title);
    }

    /** Opens the menu of the song's row in the Songs list; returns the song as the list holds it. */
    private Music songMenu(String title) throws Exception {
        // Ui.text finds the view showing the title, and climbing its parents reaches the row that
        // holds the menu button.
        View row = Ui.text(main.findViewById(R.id.view_pager), title);
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        Ui.tap(row.findViewById(R.id.music_item_menu));
        // The menu dialog carries the song as its music argument, which is the list's copy with
        // whatever path the list loaded.
        return Ui.dialog(main).getArguments().getParcelable("music");
    }

    /** Song menu, Manage artwork, then one of its buttons; returns the song as the list holds it. */
    private Music manageArtwork(String title, int button) throws Exception {
        Music music = songMenu(title);
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.dlg_manage_artwork));
        Ui.tap(Ui.dialog(main).getDialog().findViewById(button));
        return music;
    }

    /** Runs the crop screen the activity opened for a result, taps OK and hands the result back. */
    private static void crop(Activity opener, int expectedCode) throws Exception {
        // Takes the next activity the opener started for a result; the request code tells which
        // path asked for the crop.
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(expectedCode, started.requestCode);
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        View root = cropActivity.getWindow().getDecorView();
        // An explicit 480×800 measure and layout gives the crop screen a size before OK is
        // pressed.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // OK is found by its text with case ignored, not by an id.
        Ui.find(root, v -> v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase("ok")).performClick();
        // Hands the crop screen's result code and intent to the opener under the original request,
        // as the system would after the crop screen finishes.
        shadowOf(opener).receiveResult(started.intent, shadowOf(cropActivity).getResultCode(),
                shadowOf(cropActivity).getResultIntent());
        SampleSongs.settle(500);
    }

    @Test
    public void searchAndGalleryGiveArtworkAndResetClearsIt() throws Exception {
        // Search starts from the song whose name matches the picture file, so that file is the
        // first item of the result list.
        manageArtwork("Morning Light", R.id.album_from_net);
        ActivityArtworkSearch search = (ActivityArtworkSearch) Ui.followStart(main);
        ListView list = search.findViewById(R.id.player_list);
        assertEquals("morning light.png", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        SampleSongs.settle(300);
        ArtworkDownloadDialog preview = (ArtworkDownloadDialog) Ui.dialog(search);
        View save = preview.getDialog().findViewById(R.id.artwork_save);
        // Save is offered once the preview has loaded.
        for (int i = 0; i < 50 && !save.isEnabled(); i++) {
            SampleSongs.settle(200);
        }
        save.performClick();
        // The test expects the search screen to ask for the crop under request code 12 and to
        // finish once the crop result arrives.
        crop(search, 12);
        assertTrue(search.isFinishing());

        manageArtwork("Night Walk", R.id.album_from_gallery);
        // The gallery pick is requested by the main screen under code 10, and the answer is the
        // PNG from start as a file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SampleSongs.settle(200);
        // The picked image then goes to the crop under code 11, this time started by the main
        // screen.
        crop(main, 11);
        // A fresh database lookup shows that the cropped file exists and that its path is stored
        // for the song.
        assertTrue(new File(song("Night Walk").getLyricPath()).isFile());

        // The list holds the new artwork, so Reset finds the cropped file and deletes it.
        String artwork = manageArtwork("Morning Light", R.id.album_from_reset).getLyricPath();
        // The path comes from the menu's copy taken before Reset ran, so the file can still be
        // checked once Reset has removed it.
        assertNotNull(artwork);
        SampleSongs.settle(300);
        // After Reset the stored path, the file itself and the copy in a newly opened menu are all
        // cleared.
        assertNull(song("Morning Light").getLyricPath());
        assertFalse(new File(artwork).exists());
        assertNull(songMenu("Morning Light").getLyricPath());
    }
}
