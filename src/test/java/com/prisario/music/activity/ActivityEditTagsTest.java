/*
 * Checks that ActivityEditTags writes edited tags both into the audio files, read back with
 * jaudiotagger, and into the database. The activity is opened with a Music under the "music" extra
 * or a MusicSet under "set". Save is the toolbar's first menu item, and waitUntil runs the main
 * thread while the write finishes. A song edit changes the title and track number and keeps the
 * artist. An empty title is refused with a toast and leaves the file unchanged. An album edit
 * rewrites album and year for Morning Light and River Song.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import data.MusicDatabase;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditTagsTest {

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        AppStart.launch();
    }

    /**
     * Returns the first song in the database list whose title matches exactly, and fails the test
     * if none does.
     */
    private static Music song(String title) {
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError("no song " + title);
    }

    private static Tag fileTag(String path) throws Exception {
        return AudioFileIO.read(new File(path)).getTag();
    }

    /**
     * The extra key decides what is edited; the tests use "music" for one song and "set" for an
     * album.
     */
    private static ActivityEditTags open(String key, Parcelable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class);
        intent.putExtra(key, value);
        return Robolectric.buildActivity(ActivityEditTags.class, intent).setup().get();
    }

    /** Taps Save in the toolbar. */
    private static void save(ActivityEditTags activity) {
        // Save is triggered through MenuBuilder.performItemAction on the first toolbar item, the
        // same handling a tap would get.
        Toolbar toolbar = activity.findViewById(R.id.player_toolbar);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(0), 0);
    }

    @Test
    public void songTagsReachFileAndLibrary() throws Exception {
        Music music = song("Morning Light");
        ActivityEditTags activity = open("music", music);
        EditText title = activity.findViewById(R.id.music_edit_name);
        assertEquals("Morning Light", title.getText().toString());
        title.setText("Dawn Light");
        ((EditText) activity.findViewById(R.id.music_edit_track_number)).setText("3");
        save(activity);
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The tag is read again from the file path, so this checks what reached disk, not the
        // Music object.
        Tag tag = fileTag(music.getPath());
        assertEquals("Dawn Light", tag.getFirst(FieldKey.TITLE));
        assertEquals("3", tag.getFirst(FieldKey.TRACK));
        assertEquals("The Samples", tag.getFirst(FieldKey.ARTIST));
        // The song is looked up by its new title, so this also shows the rename reached the
        // database.
        assertEquals(3, song("Dawn Light").getTrackNumber());
    }

    @Test
    public void emptyTitleIsRefusedAndNothingWritten() throws Exception {
        Music music = song("Night Walk");
        ActivityEditTags activity = open("music", music);
        ((EditText) activity.findViewById(R.id.music_edit_name)).setText("");
        save(activity);
        // A refused save does not finish the activity, so a fixed 300 ms settle replaces
        // waitUntil.
        SampleSongs.settle(300);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        // The file still carries its old title, so nothing was written.
        assertEquals("Night Walk", fileTag(music.getPath()).getFirst(FieldKey.TITLE));
    }

    @Test
    public void albumRenameRewritesEverySongOfTheAlbum() throws Exception {
        MusicSet album = MusicDatabase.getInstance().getMusicSet(-5, "First Album");
        ActivityEditTags activity = open("set", album);
        ((EditText) activity.findViewById(R.id.music_edit_album)).setText("Debut");
        ((EditText) activity.findViewById(R.id.music_edit_year)).setText("1999");
        save(activity);
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        for (String title : new String[]{"Morning Light", "River Song"}) {
            Music music = song(title);
            assertEquals("Debut", music.getAlbum());
            Tag tag = fileTag(music.getPath());
            assertEquals("Debut", tag.getFirst(FieldKey.ALBUM));
            assertEquals("1999", tag.getFirst(FieldKey.YEAR));
        }
    }

    /** Runs the main thread until the background work shows its result (at most ten seconds). */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Fifty rounds of 200 ms; it returns without failing when time runs out, and the caller's
        // assertions then fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            SampleSongs.settle(200);
        }
    }
}
