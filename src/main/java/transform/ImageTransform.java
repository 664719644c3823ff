package transform;

import android.graphics.Bitmap;

import decode.DecodeOptions;

/**
 * A change applied to a bitmap that BitmapDecoder decoded. The key names the change in the
 * decoder's cache, so two transformations with the same key must give the same result.
 */
public abstract class ImageTransform {

    public abstract String getKey();

    public abstract Bitmap transform(Bitmap bitmap, DecodeOptions options);
}
