package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.crop.CropActivity;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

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
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = (FragmentActivity) AppStart.launch();
    }

    private static Music song(String title) {
        for (Music music : MusicDatabase.getInstance().getMusicList(new MusicSet(-1))) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        throw new AssertionError("no song " + title);
    }

    /** Shown as the song menu shows it, then one of its buttons tapped. */
    private void manageArtwork(Music music, int button) throws Exception {
        ArtworkManageDialog dialog = ArtworkManageDialog.newInstance(ArtworkRequest.create(music));
        dialog.show(main.getSupportFragmentManager(), null);
        SampleSongs.settle(200);
        dialog.getDialog().findViewById(button).performClick();
        SampleSongs.settle(200);
    }

    /** Runs the crop screen the activity opened for a result, taps OK and hands the result back. */
    private static void crop(Activity opener, int expectedCode) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(expectedCode, started.requestCode);
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        View root = cropActivity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        okButton(root).performClick();
        shadowOf(opener).receiveResult(started.intent, shadowOf(cropActivity).getResultCode(),
                shadowOf(cropActivity).getResultIntent());
        SampleSongs.settle(500);
    }

    private static Button okButton(View view) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase("ok")) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = okButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchedPictureBecomesArtworkAndResetClearsIt() throws Exception {
        manageArtwork(song("Morning Light"), R.id.album_from_net);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityArtworkSearch.class.getName(), next.getComponent().getClassName());
        ActivityArtworkSearch search = Robolectric.buildActivity(ActivityArtworkSearch.class, next).setup().get();
        SampleSongs.settle(500);
        ListView list = search.findViewById(R.id.player_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("morning light.png", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        SampleSongs.settle(300);
        ArtworkDownloadDialog preview = null;
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtworkDownloadDialog) {
                preview = (ArtworkDownloadDialog) fragment;
            }
        }
        View save = preview.getDialog().findViewById(R.id.artwork_save);
        // Save is offered once the preview has loaded.
        for (int i = 0; i < 50 && !save.isEnabled(); i++) {
            SampleSongs.settle(200);
        }
        assertTrue(save.isEnabled());
        save.performClick();
        crop(search, 12);

        assertTrue(search.isFinishing());
        String artwork = song("Morning Light").getLyricPath();
        assertTrue(artwork, new File(artwork).isFile());

        manageArtwork(song("Morning Light"), R.id.album_from_reset);
        SampleSongs.settle(300);
        assertNull(song("Morning Light").getLyricPath());
        assertFalse(new File(artwork).exists());
    }

    @Test
    public void galleryPictureIsCroppedIntoArtwork() throws Exception {
        manageArtwork(song("Night Walk"), R.id.album_from_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SampleSongs.settle(200);
        crop(main, 11);

        String artwork = song("Night Walk").getLyricPath();
        assertTrue(artwork, new File(artwork).isFile());
    }
}
