/*
 * Checks the cover that ImageLoader puts into an ImageView for a song, first without art and then
 * with a chosen picture. Native graphics mode lets Bitmap really encode the PNG file and lets the
 * loader decode it. cover() starts the asynchronous load into a 64×64 view and waits for it to
 * finish.
 */
package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * loadMusicCover returns before the image is set, so settle(1500) is needed before the
     * drawable is read.
     */
    private static ImageView cover(Context context, Music music) throws InterruptedException {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(64, 64));
        ImageLoader.loadMusicCover(view, music);
        SampleSongs.settle(1500);
        return view;
    }

    @Test
    public void coverOfASongWithoutArtFallsBackToTheDefaultArt() throws Exception {
        List<File> songs = SampleSongs.install();
        Context context = RuntimeEnvironment.getApplication();
        Music plain = new Music();
        plain.setPath(songs.get(3).getAbsolutePath());

        ImageView view = cover(context, plain);
        Drawable shown = view.getDrawable();
        assertNotNull(shown);
        assertFalse(ImageLoader.isArtworkShown(view));
        // A fresh drawable instance is loaded, so the test matches by class and intrinsic width
        // instead of by identity.
        Drawable expected = context.getDrawable(R.drawable.vector_default_music);
        assertEquals(expected.getClass(), shown.getClass());
        assertEquals(expected.getIntrinsicWidth(), shown.getIntrinsicWidth());

        // The same song with a chosen picture shows the picture instead.
        File picture = new File(context.getCacheDir(), "chosen.png");
        // A 32×32 solid red bitmap written as PNG at quality 100 gives the loader a real image
        // file to decode.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Music withArt = new Music();
        withArt.setPath(songs.get(3).getAbsolutePath());
        // The picture's path is given through setLyricPath. With it set, isArtworkShown turns true
        // for the same song file.
        withArt.setLyricPath(picture.getAbsolutePath());
        ImageView art = cover(context, withArt);
        assertTrue(ImageLoader.isArtworkShown(art));
    }
}
