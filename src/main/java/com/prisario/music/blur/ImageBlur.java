/*
 * Blurs a bitmap in place through a native routine: blurBitmap copies the source pixels into an
 * int array, the native blur changes that array, and the result is written into the destination
 * bitmap.
 */
package com.prisario.music.blur;

import android.graphics.Bitmap;

public abstract class ImageBlur {

    public static native void blur(int[] pixels, int width, int height, int radius);

    public static void blurBitmap(Bitmap bitmap, Bitmap bitmap2, int radius) {
        // Returns without writing anything if either bitmap is null or recycled, or if the radius
        // is below 1.
        if (bitmap == null || bitmap.isRecycled() || bitmap2 == null || bitmap2.isRecycled() || radius < 1) {
            return;
        }
        // The destination size sets the read area, so the source must be at least that large or
        // getPixels throws; a 200x100 target needs a 20000-int buffer.
        int width = bitmap2.getWidth();
        int height = bitmap2.getHeight();
        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);
        blur(pix, width, height, radius);
        bitmap2.setPixels(pix, 0, width, 0, 0, width, height);
    }

    static {
        // The native library loads when the class loads, before blur can be called.
        System.loadLibrary("ImageBlur");
    }
}
