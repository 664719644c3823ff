package decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a file, an asset or a content uri at about the wanted size, applies the
 * options' transformation and keeps the results in a small memory cache.
 */
public final class BitmapDecoder {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapDecoder() {
    }

    /**
     * Decodes the picture the options name. The base options, when given, supply further decode
     * flags. With useCache a result decoded before with the same options is returned again.
     * Returns null when the picture can't be read.
     */
    public static Bitmap decode(Context context, DecodeOptions options, BitmapFactory.Options baseOptions,
                                boolean useCache) throws IOException {
        String key = options.getKey();
        if (useCache) {
            Bitmap cached = CACHE.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, options)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options decodeOptions = baseOptions != null ? baseOptions : new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = options.config;
        decodeOptions.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, options.width, options.height);
        Bitmap bitmap;
        try (InputStream in = open(context, options)) {
            bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        if (bitmap == null) {
            return null;
        }
        bitmap = scale(bitmap, options.width, options.height);
        if (options.transformation != null) {
            bitmap = options.transformation.transform(bitmap, options);
        }
        if (useCache && bitmap != null) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    private static InputStream open(Context context, DecodeOptions options) throws IOException {
        if ("assets".equals(options.scheme)) {
            return context.getAssets().open(options.path);
        }
        if ("content".equals(options.scheme)) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(options.path));
            if (in == null) {
                throw new IOException("no stream for " + options.path);
            }
            return in;
        }
        return new FileInputStream(options.path);
    }

    /** The largest power of two that keeps the picture at least the wanted size. */
    private static int sampleSize(int width, int height, int wantedWidth, int wantedHeight) {
        int sample = 1;
        if (wantedWidth <= 0 || wantedHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= wantedWidth && height / (sample * 2) >= wantedHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** Scales the bitmap down to cover the wanted size, keeping its aspect ratio. */
    private static Bitmap scale(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        if (wantedWidth <= 0 || wantedHeight <= 0) {
            return bitmap;
        }
        float scale = Math.max(wantedWidth / (float) bitmap.getWidth(), wantedHeight / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
