package decode;

import android.graphics.Bitmap;

import transform.ImageTransform;

/**
 * What BitmapDecoder decodes: the source (scheme "file", "assets" or "content", and path), the
 * wanted size and bitmap config, and an optional transformation.
 */
public class DecodeOptions {
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    /** Wanted size; the picture is decoded at least this large when it is larger. 0 = full size. */
    public int width;
    public int height;
    public String scheme = "file";
    public String path;
    public ImageTransform transformation;

    public DecodeOptions() {
    }

    String getKey() {
        return scheme + ':' + path + '@' + width + 'x' + height + '/' + config
                + (transformation == null ? "" : '/' + transformation.getKey());
    }
}
