/*
 * Base class for parcelable color themes: it stores a color, a tint, an optional path and an
 * optional background bitmap, and leaves the fallback and gradient drawables to subclasses. A set
 * background bitmap takes precedence over those subclass drawables in the tinted, preview and
 * background getters. Only color and tint go into a parcel, so subclasses append their own fields
 * after them and read them back in the same order.
 */
package com.prisario.music.model.theme;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ApplicationHolder;

import skin.ThemeBase;
import skin.AlphaDrawable;

import res.DrawableUtils;

import util.DensityUtil;

import theme.RoundedDrawable;

import media.music.musicplayer.mp3player.R;

public abstract class DefaultColorTheme extends ThemeBase implements Parcelable {
    protected int color;
    protected int tint;
    protected String path;
    /**
     * Set only through setBackground and not written by writeToParcel, so a theme restored from a
     * parcel has none until it is set again.
     */
    protected Bitmap background;

    public DefaultColorTheme() {
    }

    /**
     * Reads color, then tint, the order writeToParcel writes them.
     */
    public DefaultColorTheme(Parcel parcel) {
        color = parcel.readInt();
        tint = parcel.readInt();
    }

    public int getSourceType() {
        return 0;
    }

    @Override
    public boolean isCustom() {
        return false;
    }

    protected abstract Drawable getFallbackDrawable();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeInt(tint);
    }

    public Bitmap getBackground() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    public String getPath() {
        // Returns an empty string whatever path holds; subclasses that use the path override it.
        return "";
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean isLightText() {
        return false;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Drawable getTintedDrawable() {
        if (this.background != null) {
            Resources resources = ApplicationHolder.getInstance().getApplication().getResources();
            AlphaDrawable drawable = new AlphaDrawable(new BitmapDrawable(resources, this.background));
            // Darkens the picture with a black overlay of alpha 0x4D, about 30 percent; the
            // fallback below gets the same overlay.
            drawable.setOverlayColor(0X4D000000);
            return drawable;
        }
        AlphaDrawable drawable = new AlphaDrawable(getFallbackDrawable());
        drawable.setOverlayColor(0X4D000000);
        return drawable;
    }

    @Override
    public int getShadowColor() {
        return 0X26000000;
    }

    @Override
    public final Drawable getPreviewDrawable() {
        if (this.background != null) {
            return new AlphaDrawable(
                    new BitmapDrawable(ApplicationHolder.getInstance().getApplication().getResources(), this.background));
        }
        return this.getGradientDrawable();
    }

    public abstract Drawable getGradientDrawable();

    @Override
    public int getTint() {
        return tint;
    }

    @Override
    public boolean hasPicture() {
        return true;
    }

    public final Drawable getBackgroundDrawable() {
        if (this.background != null) {
            return new AlphaDrawable(
                    new BitmapDrawable(ApplicationHolder.getInstance().getApplication().getResources(), this.background));
        }
        return this.getFallbackDrawable();
    }

    @Override
    public int getDividerColor() {
        return 0X33FFFFFF;
    }

    @Override
    public Drawable getPopupDrawable() {
        return DrawableUtils.getDrawable(ApplicationHolder.getInstance().getApplication(), R.drawable.popup_bg);
    }

    @SuppressWarnings("unused")
    public void setTint(int tint) {
        this.tint = tint;
    }

    @Override
    public Drawable getCardDrawable() {
        Application context = ApplicationHolder.getInstance().getApplication();
        // Rounds the tinted drawable with 12 dp corners converted to pixels for the application's
        // display.
        return new RoundedDrawable(getTintedDrawable(), DensityUtil.dp2px(context, 12f));
    }

    @Override
    public boolean isPictureTheme() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        // Follows isDark, so a subclass overriding isDark changes this as well unless it overrides
        // both.
        return isDark();
    }

    public Object getSourceValue(int type) {
        return null;
    }

}
