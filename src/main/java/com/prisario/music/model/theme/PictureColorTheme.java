/*
 * Implements a theme whose look comes from a picture at path: loadResources decodes a blurred and
 * a small bitmap through ThemeBitmapLoader, and the drawable getters wrap them with a dark overlay
 * or fall back to a fixed blue top-to-bottom gradient until they load. getSourceType sorts the
 * path into a remote, file or asset source, and saveBitmap can move a file picture into the app's
 * skin folder. Parceling adds path after color and tint; bitmaps, blur radius and mask color are
 * not parceled. Two instances are equal when they share a class and a path.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ApplicationHolder;

import skin.AlphaDrawable;

import res.DrawableUtils;

import util.ObjectUtil;

import theme.ThemeBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import media.music.musicplayer.mp3player.R;

public class PictureColorTheme extends DefaultColorTheme {

    /**
     * Passed to ThemeBitmapLoader for the blurred bitmap; copy carries it over but parceling does
     * not.
     */
    private int blurRadius = 0;
    /**
     * Overlay for getFallbackDrawable and getGradientDrawable; getTintedDrawable uses its own 0x66
     * overlay instead.
     */
    private int maskColor = 0X4D000000;

    private Bitmap smallBitmap;
    private Bitmap blurBitmap;

    public PictureColorTheme() {
        super();
    }

    protected PictureColorTheme(Parcel dest) {
        super(dest);
        // Reads path after the color and tint read by the parent, matching writeToParcel.
        path = dest.readString();
    }

    private Drawable createDefaultDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0XFF4697C7, 0XFF0B3A61});
    }

    @Override
    public boolean isDark() {
        return isLightText();
    }

    @Override
    public boolean isLightText() {
        return false;
    }

    @Override
    public Drawable getTintedDrawable() {
        if (smallBitmap == null) {
            return createDefaultDrawable();
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(ApplicationHolder.getInstance().getApplication().getResources(), smallBitmap);
        AlphaDrawable alphaDrawable = new AlphaDrawable(bitmapDrawable);
        alphaDrawable.setOverlayColor(0X66000000);
        return alphaDrawable;
    }

    @Override
    public int getRippleColor() {
        return 0X33FFFFFF;
    }

    @Override
    public boolean loadResources(Context context) {
        // Each bitmap loads only while still missing, so a repeat call retries just the one that
        // failed; the small one passes a fixed 80 instead of blurRadius.
        if (blurBitmap == null)
            blurBitmap = ThemeBitmapLoader.loadThemeBitmap(path, blurRadius);
        if (smallBitmap == null)
            smallBitmap = ThemeBitmapLoader.loadThemeBitmap(path, 80);
        // True only when both bitmaps are present.
        return blurBitmap != null && smallBitmap != null;
    }

    @Override
    public boolean hasPicture() {
        return true;
    }

    @Override
    public Drawable getFallbackDrawable() {
        if (smallBitmap == null) {
            return this.createDefaultDrawable();
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(ApplicationHolder.getInstance().getApplication().getResources(), smallBitmap);
            AlphaDrawable alphaDrawable = new AlphaDrawable(bitmapDrawable);
            alphaDrawable.setOverlayColor(maskColor);
            return alphaDrawable;
        }
    }

    @Override
    public Drawable getGradientDrawable() {
        if (blurBitmap == null) {
            return this.createDefaultDrawable();
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(ApplicationHolder.getInstance().getApplication().getResources(), blurBitmap);
            AlphaDrawable alphaDrawable = new AlphaDrawable(bitmapDrawable);
            alphaDrawable.setOverlayColor(maskColor);
            return alphaDrawable;
        }
    }

    @Override
    public Drawable getPopupDrawable() {
        return DrawableUtils.getDrawable(ApplicationHolder.getInstance().getApplication(), R.drawable.popup_bg);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PictureColorTheme that = (PictureColorTheme) o;
        // Compares paths only; the getClass check keeps subclasses such as DarkTheme from matching
        // a PictureColorTheme.
        return ObjectUtil.isEqual(path, that.path);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isPictureTheme() {
        return false;
    }

    @Override
    public int getSourceType() {
        // A path starting with http gives 3, one starting with / gives 2, and anything else,
        // including null, gives 1, which getSourceValue treats as an asset name.
        if (path != null) {
            if (path.startsWith("http"))
                return 3;
            if (path.startsWith("/"))
                return 2;
        }
        return 1;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Object getSourceValue(int type) {
        if (getSourceType() == 1) {
            // The type argument is ignored; an asset name a.jpg becomes /android_asset/a.jpg, and
            // other sources return the path unchanged.
            return "/android_asset/" + path;
        }
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
    }

    public static final Parcelable.Creator<PictureColorTheme> CREATOR = new Parcelable.Creator<PictureColorTheme>() {
        public PictureColorTheme createFromParcel(Parcel source) {
            return new PictureColorTheme(source);
        }

        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };

    /**
     * Copies the settings; with isCopyBitmap the copy shares the same Bitmap objects and
     * background, without it the copy has no bitmaps and must load them again.
     */
    public PictureColorTheme copy(boolean isCopyBitmap) {
        PictureColorTheme imageTheme = new PictureColorTheme();
        imageTheme.color = this.color;
        imageTheme.tint = this.tint;
        imageTheme.path = this.path;
        imageTheme.blurRadius = this.blurRadius;
        imageTheme.maskColor = this.maskColor;
        if (isCopyBitmap) {
            imageTheme.blurBitmap = this.blurBitmap;
            imageTheme.smallBitmap = this.smallBitmap;
            imageTheme.background = background;
        }
        return imageTheme;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setBlurBitmap(Bitmap blurBitmap) {
        this.blurBitmap = blurBitmap;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * Keeps a picture from a temporary place (such as a crop in the cache) by copying it into
     * the app's "skin" folder and pointing the theme at the copy. Other sources stay as they are.
     */
    public void saveBitmap(Context context) {
        if (getSourceType() != 2) {
            return;
        }
        File source = new File(path);
        File skinDir = new File(context.getFilesDir(), "skin");
        // Stops when the file is missing or already sits directly in the skin folder, so a second
        // call after a save copies nothing.
        if (!source.isFile() || skinDir.equals(source.getParentFile())) {
            return;
        }
        skinDir.mkdirs();
        // Names the copy after the current time in milliseconds.
        File target = new File(skinDir, "skin_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // path moves to the copy only after every byte is written; on an IOException the
            // partial copy is deleted and path keeps the old file.
            path = target.getAbsolutePath();
        } catch (IOException e) {
            target.delete();
        }
    }

}
