package player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

/**
 * The cover picture embedded in a song's file, scaled down; the last one read is kept for the
 * notification, the media session and the widgets.
 */
public final class EmbeddedArt {
    private static int cachedId = Integer.MIN_VALUE;
    private static String cachedPath;
    private static Bitmap cached;

    private EmbeddedArt() {
    }

    /**
     * The song's cover about maxSize pixels wide, null when the file has none.
     */
    public static synchronized Bitmap get(Music music, int maxSize) {
        if (music == null) {
            return null;
        }
        if (music.getId() == cachedId && TextUtils.equals(music.getPath(), cachedPath)) {
            return cached;
        }
        cachedId = music.getId();
        cachedPath = music.getPath();
        cached = null;
        if (TextUtils.isEmpty(music.getPath())) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(music.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
                cached = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            }
        } catch (RuntimeException e) {
            cached = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
        return cached;
    }
}
