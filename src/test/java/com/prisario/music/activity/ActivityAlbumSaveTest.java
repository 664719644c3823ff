/*
 * Checks that a long press on the player's cover opens ActivityAlbumSave only when the current
 * song has embedded artwork. Native graphics mode lets the Bitmap be drawn and compressed to real
 * PNG bytes, which are written into Morning Light's tag with jaudiotagger before launch. The test
 * taps the song in the view pager and the control pager, then follows the started activities to
 * the player and the save screen. Saving twice must leave two non-empty .jpg files in the public
 * Pictures folder, named album_ plus digits with an optional " (1)". After the queued starts are
 * drained, the test moves to the next song and expects the long press to start nothing.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAlbumSaveTest {

    /** Holds a finger on the cover until the long press fires. */
    private static void longPress(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper a full second lets the long-press timeout pass while the
        // finger is down; the up event reuses the same down time, so both events form one gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void longPressOnTheCoverSavesItToPictures() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        // Morning Light carries an embedded cover.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        AudioFile audio = AudioFileIO.read(new File(SampleSongs.musicFolder(), "Rock/morning.wav"));
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        audio.getTag().setField(artwork);
        // commit writes the changed tag back to the WAV file, so the app finds the cover on disk.
        audio.commit();

        Activity main = AppStart.launch();
        Ui.tapText(main.findViewById(R.id.view_pager), "Morning Light");
        Ui.tapText(main.findViewById(R.id.main_control_pager), "Morning Light");
        Activity play = Ui.followStart(main);
        longPress(play.findViewById(R.id.fast_operation));
        Activity save = Ui.followStart(play);
        assertTrue(save instanceof ActivityAlbumSave);

        Toolbar toolbar = save.findViewById(R.id.player_toolbar);
        // Saved twice: the second picture gets a numbered name, as the device's store gives it.
        for (int i = 0; i < 2; i++) {
            // Reset each round so the assertion reads the toast from this save, not from the
            // previous one.
            ShadowToast.reset();
            toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
            SampleSongs.settle(300);
            assertEquals(save.getString(R.string.player_album_saved), ShadowToast.getTextOfLatestToast());
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(2, pictures.listFiles().length);
        for (File saved : pictures.listFiles()) {
            assertTrue(saved.getName().matches("album_\\d+( \\(1\\))?\\.jpg") && saved.length() > 0);
        }

        // Night Walk, next in order, has no cover: the long press opens nothing.
        while (shadowOf(play).getNextStartedActivity() != null) {
            // Screens asked for so far (the permission request at launch) are let go.
        }
        // The loop above empties the queue of started intents; otherwise the final assertion would
        // see an earlier start and not get null.
        Ui.tap(play.findViewById(R.id.music_play_mode));
        Ui.tap(play.findViewById(R.id.music_play_next));
        longPress(play.findViewById(R.id.fast_operation));
        assertNull(shadowOf(play).getNextStartedActivity());
    }
}
